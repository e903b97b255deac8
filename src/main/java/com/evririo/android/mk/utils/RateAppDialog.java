package com.evririo.android.mk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.content.CorePropertiesManager;

/**
 * Android dialog for rating application. Implementation of this dialog
 * shows dialog that ask user to rate application. App rating flag is stored via
 * {@link com.evririo.android.mk.utils.content.CorePropertiesManager}.
 */
public class RateAppDialog extends DialogFragment implements DialogInterface.OnClickListener {


    /**
     * Argument key for the app name shown in the dialog title.
     */
    private static final String APP_NAME = "appName";

    /**
     * invokes app rating and {@link com.evririo.android.mk.utils.content.CorePropertiesManager}
     * <p>
     * If user click "rate now" then AppRatingEnabled flag is set to false
     * if user click on "rate later" AppRatingEnabledTIme is set as times stamp in future
     */
    public static void initRateAppDialog(FragmentManager fragmentManager, Context context, String appName) {
        // The fixed tag keeps showFragmentDialog from adding a second copy while one is attached.
        if (shouldShowRateDialog(context)) {
            DialogFragment newFragment = RateAppDialog.newInstance(appName);
            ActivityHelper.showFragmentDialog(newFragment, fragmentManager, "rateAppDialog");
        }
    }

    /**
     * Shows the dialog only once the stored time has passed, rating is still enabled and the app
     * has launched at least four times.
     */
    private static boolean shouldShowRateDialog(Context context){
        long launchCounter = CorePropertiesManager.getLongValue(context, "APP_LAUNCH_COUNT");

        boolean isAppRatingEnabled = CorePropertiesManager.getBooleanValue(context, "APP_RATING_ENABLED", true);
        long rateDialogLastAccessTime = CorePropertiesManager.getLongValue(context, "APP_RATE_TIME", 0);

        final long currentTime = System.currentTimeMillis();

        // 0 means no time is stored yet, so the first check only schedules: now plus 3 days, or
        // 259,200,000 ms, and returns false.
        if (rateDialogLastAccessTime == 0) {
            // first access to this method. Lets set the APP_RATE_TIME for next rating dialog show
            long daysInMiliseconds = 3 * (24 * 3600 * 1000);

            rateDialogLastAccessTime = currentTime + daysInMiliseconds;
            CorePropertiesManager.setLongValue(context, "APP_RATE_TIME", rateDialogLastAccessTime);
        }


        // show only after the rate time has passed, when rating is enabled and after more than 3 launches
        if (currentTime > rateDialogLastAccessTime && isAppRatingEnabled && launchCounter>3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The name goes into the fragment arguments, which survive recreation; onCreateDialog reads it
     * back, so create instances through this method.
     */
    public static RateAppDialog newInstance(String appName) {
        RateAppDialog rateAppDialog = new RateAppDialog();
        Bundle args = new Bundle();
        args.putString(APP_NAME, appName);
        rateAppDialog.setArguments(args);
        Logger.d("newInstance() call from " + rateAppDialog.getClass().getSimpleName());

        return rateAppDialog;
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.rateAppTitle, getArguments().getString(APP_NAME)));
        builder.setMessage(R.string.rateAppMessage);
        builder.setPositiveButton(R.string.rateAppRateNow, this);
        builder.setNeutralButton(R.string.rateAppRateLater, this);
        builder.setNegativeButton(R.string.rateAppRateNever, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Exceptions from any branch are printed, not rethrown.
        try {
            // Rating is disabled before leaving for the store, so the dialog stays off even if the
            // store cannot open.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // go to Google play
                disableShowingAppRatingDialog();
                goToGooglePlay(getActivity().getApplicationContext());
            }

            if (DialogInterface.BUTTON_NEUTRAL == which) {
                // when user has clicked on "Rate Later" - set delayShowingAppRatingDialog which will alow to show the app
                // rating dialog after some time
                delayShowingAppRatingDialog(getActivity().getApplicationContext());
            }

            if (DialogInterface.BUTTON_NEGATIVE == which) {
                // when user has clicked on "No, thanks" - disable show the app rating dialog
                disableShowingAppRatingDialog();
            }
            ActivityHelper.dismissFragmentDialog(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redirects user to Google Play. If it can't be opened - shows a toast.
     *
     * @param context App context
     */
    protected void goToGooglePlay(Context context) {

        final String appPackageName = context.getPackageName();   // we want to rate this particular app
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anf) {
            // this will happened when there are no Google Play on device
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets APP_RATE_TIME in {@link com.evririo.android.mk.utils.content.CorePropertiesManager}
     * to two days from now.
     *
     * @param context Context of current application
     */
    protected void delayShowingAppRatingDialog(Context context) {
        // 2 days is 172,800,000 ms. The product is int arithmetic, so any delay beyond 24 days
        // would overflow before widening to long.
        long daysInMiliseconds = 2 * (24 * 3600 * 1000);

        long rateEnabledTime = CorePropertiesManager.getLongValue(context, "APP_RATE_TIME", 0);
        // The delay always counts from now, whatever time was stored before.
        rateEnabledTime = System.currentTimeMillis() + daysInMiliseconds;
        CorePropertiesManager.setLongValue(context, "APP_RATE_TIME", rateEnabledTime);
    }

    /**
     * Method to switch off App Rating dialog.
     */
    private void disableShowingAppRatingDialog() {
        // With the flag false, shouldShowRateDialog returns false from then on.
        CorePropertiesManager.setBooleanValue(getActivity().getApplicationContext(),
                "APP_RATING_ENABLED",
                false);
    }
}

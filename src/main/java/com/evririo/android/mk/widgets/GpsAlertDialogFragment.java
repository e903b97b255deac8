/*
 * A dialog offering to fix a Google Play services availability problem. The error code is read
 * once, when the dialog is built. The positive button first checks for a network connection. With
 * a connection, it fires the Play services resolution PendingIntent; without one, it shows a
 * centered toast instead. onActivityResult only logs what comes back.
 */
package com.evririo.android.mk.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.utils.Utils;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GpsAlertDialogFragment extends DialogFragment {
    public static final GpsAlertDialogFragment newInstance() {
        return new GpsAlertDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.google_maps_update_error));
        // Read once at creation and captured by the listener, so a later click acts on this code
        // even if availability has changed since.
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (Utils.isNetworkConnectionAvailable(getActivity().getApplicationContext())) {
                    // If no resolution intent is returned, send throws a NullPointerException. The
                    // broad catch below turns that, like any send failure, into the
                    // activity-not-found toast.
                    PendingIntent pendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(errorCode, getActivity().getApplicationContext(), 23);
                    try {
                        pendingIntent.send(23);
                    } catch (Exception e) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.alert_info_no_internet_connection, Toast.LENGTH_LONG);
                    // Centers the no-connection toast vertically instead of using the default
                    // bottom position.
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is acted on here; the request and result codes are only written to the log.
        Logger.i("ON ACTIVITY RESULT : " + requestCode + " RESULT CODE : " + resultCode);
    }
}

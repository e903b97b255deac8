/*
 * Keeps one progress indicator in a static field and shows or hides it on request, and wraps
 * showing and dismissing of DialogFragments. Showing an indicator first hides any visible one, so
 * this class has at most one on screen. Failures from show and dismiss are logged or reported, not
 * thrown.
 */
package com.evririo.android.mk.utils;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.evririo.android.mk.R;
import com.crashlytics.android.Crashlytics;

/**
 * Helper class for activity operations.
 */
public class ActivityHelper {
	/**
	 * Shared across all activities; it keeps a reference to the activity it was built with until
	 * it is replaced.
	 */
	private static ProgressDialog dialog;

	/**
	 * Shows activity indicator
	 *
	 * @param activity Activity where indicator will be shown
	 */
	public static void showActivityIndicator(FragmentActivity activity) {
		// activity must not be null here, because getString is called on it before the overload
		// checks for null.
		showActivityIndicator(activity, activity.getString(R.string.loading));
	}

	/**
	 * Shows activity indicator
	 *
	 * @param activity Activity where indicator will be shown
	 * @param message  Message shown at the indicator
	 */
	private static void showActivityIndicator(FragmentActivity activity, String message) {
		Logger.i(" INDICATOR ::: trying to show indicator");

		// A finishing activity cannot host a new window, so nothing is shown and the field keeps
		// its previous dialog.
		if (activity == null || activity.isFinishing()) {
			Logger.i(" INDICATOR ::: can't show - activity is null or is finishing");
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			Logger.i(" INDICATOR ::: can't show - dialog is not null and it's showing - trying to hide first");
			hideActivityIndicator();
		}

		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// Neither the back key nor a touch outside closes it; only hideActivityIndicator removes
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		try {
			// show can throw if the activity's window is already gone; the error is logged and the
			// field still holds the unshown dialog.
			dialog.show();
			Logger.i(" INDICATOR ::: DIALOG SHOWED - " + message);
		} catch (Exception e) {
			Logger.e(e.getLocalizedMessage());
		}

	}

	/**
	 * Hides activity indicator
	 */
	public static void hideActivityIndicator() {
		Logger.i(" INDICATOR ::: trying to hide indicator");

		// These checks make repeated hides harmless: the field is not cleared after dismiss, so a
		// second call stops at isShowing.
		if (dialog == null) {
			Logger.i(" INDICATOR ::: can't hide - dialog is null");
			return;
		}

		if (!dialog.isShowing()) {
			Logger.i(" INDICATOR ::: can't hide - dialog is not showing");
			return;
		}

		try {
			dialog.dismiss();
			Logger.i(" INDICATOR ::: DIALOG DISMISSED");
		} catch (Exception e) {
			Logger.e(e.getLocalizedMessage());
		}
	}

	/**
	 * Does nothing if the manager or dialog is null, and shows the dialog only when no fragment
	 * with the same tag is already in the manager, so repeated calls do not stack copies.
	 */
	public static void showFragmentDialog(
		DialogFragment mDialog,
		FragmentManager fragmentManager,
		String tag
	) {
		if (fragmentManager == null || mDialog == null) {
			return;
		}
		try {
			// dismiss old dialog
			if (mDialog.getUserVisibleHint()) {
				dismissFragmentDialog(mDialog);
			}

			try {
				if (fragmentManager.findFragmentByTag(tag) == null) {
					mDialog.show(fragmentManager, tag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// Any Throwable escaping the inner block is reported to Crashlytics with the tag
			// instead of being rethrown.
			Crashlytics.logException(new Throwable("problem z dialogiem dla tagu: " + tag));
		}
	}

	static void dismissFragmentDialog(DialogFragment dialog) {
		if (dialog == null) {
			return;
		}

		try {
			dialog.dismiss();
		} catch (Exception e) {
			Logger.e(e.getLocalizedMessage());
		}
	}
}

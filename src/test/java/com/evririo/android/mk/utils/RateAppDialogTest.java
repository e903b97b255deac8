/*
 * Tests when RateAppDialog appears, based on the launch count kept by MkApplication and the
 * "APP_RATE_TIME" value kept by CorePropertiesManager. dueAfterFourLaunches raises the count to
 * four and sets the stored time one second in the past. rateDialog flushes the main looper and
 * returns the AlertDialog of the fragment tagged "rateAppDialog", or null. The tests cover the
 * neutral button postponing by two days, the negative button stopping the dialog and the first
 * check scheduling it three days ahead.
 */
package com.evririo.android.mk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.MkApplication;
import com.evririo.android.mk.ui.menu.MenuActivity;
import com.evririo.android.mk.utils.content.CorePropertiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

  /**
   * 24 × 3600 × 1000 = 86,400,000 milliseconds.
   */
  private static final long DAY = 24 * 3600 * 1000L;
  private final Context app = RuntimeEnvironment.getApplication();

  /** The start counted one launch; three more make four. */
  private void dueAfterFourLaunches() {
    for (int i = 0; i < 3; i++) {
      MkApplication.incrementAppLaunchCount(app);
    }
    // A time one second ago already counts as passed.
    CorePropertiesManager.setLongValue(app, "APP_RATE_TIME", System.currentTimeMillis() - 1000);
  }

  private static AlertDialog rateDialog(FragmentActivity activity) {
    // Lets pending main-looper work run, so a dialog fragment added by the activity can be found.
    ShadowLooper.idleMainLooper();
    RateAppDialog dialog =
        (RateAppDialog) activity.getSupportFragmentManager().findFragmentByTag("rateAppDialog");
    // Null means no fragment with that tag was added, which the tests use to show that no dialog
    // appeared.
    return dialog == null ? null : (AlertDialog) dialog.getDialog();
  }

  @Test public void dueDialogOpensWithMainActivityAndLaterPostponesItTwoDays() {
    dueAfterFourLaunches();
    AlertDialog dialog = rateDialog(Robolectric.setupActivity(MainActivity.class));
    assertTrue(dialog.isShowing());

    // Reading the time before the click bounds the stored value: between before plus two days and
    // now plus two days.
    long before = System.currentTimeMillis();
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    long time = CorePropertiesManager.getLongValue(app, "APP_RATE_TIME");
    assertTrue(time >= before + 2 * DAY && time <= System.currentTimeMillis() + 2 * DAY);
    // A fresh MainActivity must add no dialog, since the stored time now lies two days ahead.
    assertNull(rateDialog(Robolectric.setupActivity(MainActivity.class)));
  }

  @Test public void neverStopsTheDialog() {
    dueAfterFourLaunches();
    // The time is read before the click; since it is unchanged afterwards yet no dialog appears,
    // the refusal is not kept in this value.
    long time = CorePropertiesManager.getLongValue(app, "APP_RATE_TIME");
    AlertDialog dialog = rateDialog(Robolectric.setupActivity(MainActivity.class));
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertEquals(time, CorePropertiesManager.getLongValue(app, "APP_RATE_TIME"));
    assertNull(rateDialog(Robolectric.setupActivity(MainActivity.class)));
  }

  @Test public void showsOnlyOnceTheStoredTimeHasPassedAfterMoreThanThreeLaunches() {
    MenuActivity host = Robolectric.setupActivity(MenuActivity.class);
    FragmentManager fm = host.getSupportFragmentManager();
    // Nine more launches on top of the one already counted put the count well past the threshold.
    for (int i = 0; i < 9; i++) {
      MkApplication.incrementAppLaunchCount(app);
    }
    // The first check only schedules the dialog three days on.
    long before = System.currentTimeMillis();
    RateAppDialog.initRateAppDialog(fm, app, "MK");
    assertNull(rateDialog(host));
    long time = CorePropertiesManager.getLongValue(app, "APP_RATE_TIME");
    // Same window check as for the neutral button, with three days instead of two.
    assertTrue(time >= before + 3 * DAY && time <= System.currentTimeMillis() + 3 * DAY);

    // The time has passed, but with a count of exactly 3 no dialog appears; one more launch,
    // making 4, shows it.
    CorePropertiesManager.setLongValue(app, "APP_RATE_TIME", System.currentTimeMillis() - 1000);
    CorePropertiesManager.setLongValue(app, "APP_LAUNCH_COUNT", 3);
    RateAppDialog.initRateAppDialog(fm, app, "MK");
    assertNull(rateDialog(host));

    MkApplication.incrementAppLaunchCount(app);
    RateAppDialog.initRateAppDialog(fm, app, "MK");
    assertNotNull(rateDialog(host));
  }
}

/*
 * Drives the splash screen with Robolectric's main looper advanced by hand. One test moves the
 * clock in two steps around the two-second mark to show the menu starts only after it. The other
 * removes the active network first, so an alert shows instead of any start.
 */
package com.evririo.android.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evririo.android.mk.ui.menu.MenuActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

  @Test public void opensMenuAfterTwoSeconds() {
    SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
    // 1900 ms is just short of the delay, so nothing may be started yet; the next 200 ms brings
    // the total to 2100 ms, past it.
    ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
    assertNull(shadowOf(splash).getNextStartedActivity());

    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test public void offlineWithoutStoredDateShowsDialogWhoseOkCloses() {
    Context context = RuntimeEnvironment.getApplication();
    // A null active network is what the app reads as offline; with no date stored, the splash then
    // shows the dialog rather than the menu.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertNull(shadowOf(splash).getNextStartedActivity());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling lets work posted by the button's handler run before the finishing check.
    ShadowLooper.idleMainLooper();
    assertTrue(splash.isFinishing());
  }
}

/*
 * Reaches the about screen the way a user does, by tapping the about button on MenuActivity, and
 * checks what it shows and what it starts. openFromMenu grants fine location first, then builds
 * AboutAppActivity from the exact intent the menu started. Link taps must start ACTION_VIEW
 * intents for addresses held in string resources; with no active network a tap shows the
 * no-connection toast, starts nothing and leaves the option enabled.
 */
package com.evririo.android.mk.ui.aboutapp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.evririo.android.mk.R;
import com.evririo.android.mk.ui.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

  private static AboutAppActivity openFromMenu() {
    // Granted before MenuActivity is set up, so the menu starts with the permission already held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
    menu.findViewById(R.id.menu_about_button).performClick();
    Intent started = shadowOf(menu).getNextStartedActivity();
    assertEquals(AboutAppActivity.class.getName(), started.getComponent().getClassName());
    // Robolectric only records the started intent, so the test builds the activity from it.
    return Robolectric.buildActivity(AboutAppActivity.class, started).setup().get();
  }

  private static void assertOpened(AboutAppActivity about, int urlRes) {
    // Takes the next started intent off the shadow's queue, so each call matches one tap.
    Intent view = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(about.getString(urlRes), view.getDataString());
  }

  @Test public void showsVersionOpensYoutubeAndGoesBackToMenu() {
    AboutAppActivity about = openFromMenu();
    // The version is shown with a leading v.
    assertEquals("v1.2.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

    about.findViewById(R.id.option_youtube).performClick();
    assertOpened(about, R.string.social_youtube);
    // The option stays enabled right after its link has opened.
    assertTrue(about.findViewById(R.id.option_youtube).isEnabled());

    about.findViewById(R.id.back).performClick();
    Intent back = shadowOf(about).getNextStartedActivity();
    assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
    assertTrue(about.isFinishing());
  }

  @Test public void socialLinksOpenTheirAddressesAndOfflineShowsToast() {
    AboutAppActivity about = openFromMenu();
    about.findViewById(R.id.option_facebook).performClick();
    assertOpened(about, R.string.social_facebook);
    about.findViewById(R.id.option_tweet).performClick();
    assertOpened(about, R.string.social_twitter);

    shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    about.findViewById(R.id.option_facebook).performClick();
    // Lets the toast posted by the tap appear before its text is read.
    ShadowLooper.idleMainLooper();
    assertEquals(about.getString(R.string.alert_info_no_internet_connection),
        ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(about).getNextStartedActivity());
    assertTrue(about.findViewById(R.id.option_facebook).isEnabled());
  }
}

/*
 * Checks the launcher menu under Robolectric. Each button starts its screen and finishes the menu,
 * and the four main buttons send MainActivity a page number. The location permission is requested
 * only while not granted, and back must be pressed twice to exit. Each check sets up a fresh
 * MenuActivity.
 */
package com.evririo.android.mk.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.ui.aboutapp.AboutAppActivity;
import com.evririo.android.mk.ui.settings.SettingsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

  /**
   * Starts a new menu each time, clicks one button, asserts the menu is finishing and returns the
   * intent it started.
   */
  private static Intent click(int buttonId) {
    MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
    menu.findViewById(buttonId).performClick();
    assertTrue(menu.isFinishing());
    return shadowOf(menu).getNextStartedActivity();
  }

  @Test public void eachButtonOpensItsScreen() {
    assertEquals(SettingsActivity.class.getName(),
        click(R.id.menu_settings_button).getComponent().getClassName());
    assertEquals(AboutAppActivity.class.getName(),
        click(R.id.menu_about_button).getComponent().getClassName());

    int[] buttons = {R.id.menu_list_button, R.id.menu_map_button, R.id.menu_favourites_button,
        R.id.menu_search_button};
    Intent intent = null;
    // List, map, favourites and search send pages 0 to 3, in the order of the buttons array.
    for (int page = 0; page < 4; page++) {
      intent = click(buttons[page]);
      assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(page, intent.getIntExtra(MainActivity.POSITION_EXTRA, -1));
    }
    // MainActivity reads the page the menu sends.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // The last intent was the search button's, page 3.
    assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    // The search option is marked selected for that page.
    assertTrue(main.findViewById(R.id.option_search).isSelected());
  }

  @Test public void asksForLocationPermissionOnlyWhileNotGranted() {
    MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
    // The first menu asks for ACCESS_FINE_LOCATION as its first requested permission.
    PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Once the permission is granted, a new menu asks for nothing.
    assertNull(shadowOf(Robolectric.setupActivity(MenuActivity.class)).getLastRequestedPermission());
  }

  @Test public void oneBackPressOnlyWarnsAndTheWarningExpires() {
    MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
    // The first press shows the Polish toast, keeps the menu open and sets the flag that a second
    // press checks.
    menu.onBackPressed();
    assertEquals("Naciśnij dwa razy aby wyjść", ShadowToast.getTextOfLatestToast());
    assertFalse(menu.isFinishing());
    assertTrue(menu.doubleBackToExitPressedOnce);

    // A second press now would end the process; after 2 s it only warns again.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // Idling two seconds of looper time runs the posted reset of the flag.
    assertFalse(menu.doubleBackToExitPressedOnce);
  }
}

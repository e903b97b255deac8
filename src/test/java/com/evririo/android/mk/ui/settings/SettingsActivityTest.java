/*
 * Checks three things about SettingsActivity. Its two switches must show the Wi-Fi and mobile-data
 * update flags stored through UpdateSettingsPreferencesManager. Each click must write only its own
 * flag. The back button must start MenuActivity and finish the activity.
 */
package com.evririo.android.mk.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;

import com.evririo.android.mk.R;
import com.evririo.android.mk.data.UpdateSettingsPreferencesManager;
import com.evririo.android.mk.ui.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  @Test public void switchesShowAndStoreTheUpdateSettingsAndBackOpensTheMenu() {
    UpdateSettingsPreferencesManager prefs =
        new UpdateSettingsPreferencesManager(RuntimeEnvironment.getApplication());
    // The two flags get opposite values, so a switch that showed the other flag would fail the
    // checks.
    prefs.setIsWifiUpdateEnabled(false);
    prefs.setIsMobileDataEnabled(true);

    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    CompoundButton wifi = settings.findViewById(R.id.wifi_switch);
    CompoundButton data = settings.findViewById(R.id.data_switch);
    assertFalse(wifi.isChecked());
    assertTrue(data.isChecked());

    // Both flags are read after each click, to prove a switch changes only its own flag.
    wifi.performClick();
    assertTrue(prefs.isWifiUpdateEnabled());
    assertTrue(prefs.isMobileDataUpdateEnabled());
    data.performClick();
    assertFalse(prefs.isMobileDataUpdateEnabled());
    assertTrue(prefs.isWifiUpdateEnabled());

    settings.findViewById(R.id.back).performClick();
    assertEquals(MenuActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    assertTrue(settings.isFinishing());
  }
}

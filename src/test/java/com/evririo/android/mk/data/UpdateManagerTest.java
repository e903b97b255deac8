/*
 * Tests the rule that decides whether the app may download: a connection type counts only when its
 * switch is on and that network is connected. One test goes through SettingsActivity's mobile-data
 * switch and runs the download service against a DataServer serving the sample data, judging the
 * result by whether "p" appears in the date_check preferences. The other checks
 * UpdateManager.canUpdate for all 16 combinations of two switches and two network states. Both
 * tests set the per-type network info on the shadow ConnectivityManager.
 */
package com.evririo.android.mk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.DownloadPolicemansService_;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.settings.SettingsActivity;

import dataserver.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

  private final Context app = RuntimeEnvironment.getApplication();

  @Test public void mobileDataSwitchInSettingsDecidesTheDownloadOnAMobileNetwork() throws Exception {
    // Wi-Fi down and mobile connected, so only the mobile switch can allow the download.
    setNetworks(false, true);
    DataServer server = DataServer.startForApp(SampleData.DIR);
    try {
      CompoundButton dataSwitch =
          Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.data_switch);
      assertTrue(dataSwitch.isChecked()); // the app turns it on at start
      // With the switch turned off the download must not run, so no date is stored under "p".
      dataSwitch.performClick();
      runDownload();
      assertFalse(app.getSharedPreferences("date_check", Context.MODE_PRIVATE).contains("p"));

      // Switching it back on lets the same run store that date.
      dataSwitch.performClick();
      runDownload();
      assertTrue(app.getSharedPreferences("date_check", Context.MODE_PRIVATE).contains("p"));
    } finally {
      // Stopping in finally frees the server even when an assertion fails.
      server.stop();
    }
  }

  @Test public void canUpdateNeedsAConnectedNetworkWhoseSwitchIsOn() {
    UpdateSettingsPreferencesManager switches = new UpdateSettingsPreferencesManager(app);
    // The bits of i give every combination: bit 0 Wi-Fi switch, bit 1 mobile switch, bit 2 Wi-Fi
    // connected, bit 3 mobile connected; e.g. i = 9 is Wi-Fi switch on, mobile switch off, Wi-Fi
    // down and mobile up, so canUpdate must be false.
    for (int i = 0; i < 16; i++) {
      boolean wifiOn = (i & 1) != 0, mobileOn = (i & 2) != 0;
      boolean wifiUp = (i & 4) != 0, mobileUp = (i & 8) != 0;
      switches.setIsWifiUpdateEnabled(wifiOn);
      switches.setIsMobileDataEnabled(mobileOn);
      // The getters must read back what the setters just stored before canUpdate relies on them.
      assertEquals(wifiOn, switches.isWifiUpdateEnabled());
      assertEquals(mobileOn, switches.isMobileDataUpdateEnabled());
      setNetworks(wifiUp, mobileUp);
      assertEquals("switches wifi=" + wifiOn + " mobile=" + mobileOn
              + ", connected wifi=" + wifiUp + " mobile=" + mobileUp,
          wifiOn && wifiUp || mobileOn && mobileUp, new UpdateManager(app).canUpdate());
    }
    // With no Context, canUpdate must return false rather than throw.
    assertFalse(new UpdateManager(null).canUpdate());
  }

  private void runDownload() {
    // Builds the downloadPolicemans intent through the generated class and calls onHandleIntent
    // directly, so the download finishes on the test thread before the next assertion.
    Intent intent = DownloadPolicemansService_.intent(app).downloadPolicemans().get();
    Robolectric.buildIntentService(DownloadPolicemansService_.class, intent).create().get()
        .onHandleIntent(intent);
  }

  private void setNetworks(boolean wifi, boolean mobile) {
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
    shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
  }

  private static NetworkInfo network(int type, boolean connected) {
    // Both states mark the network as available; only the state and detailed state follow
    // connected.
    return ShadowNetworkInfo.newInstance(
        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
  }
}

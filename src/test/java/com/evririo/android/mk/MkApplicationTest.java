/*
 * Checks MkApplication's run type across three stages: a fresh install, a second check at the same
 * version, and a stored version set one lower. Update preferences are read through
 * UpdateSettingsPreferencesManager, and the stored version is written through
 * CorePropertiesManager.
 */
package com.evririo.android.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evririo.android.mk.MkApplication.AppRunType;
import com.evririo.android.mk.data.UpdateSettingsPreferencesManager;
import com.evririo.android.mk.utils.content.CorePropertiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MkApplicationTest {

  @Test public void firstStartThenSameVersionThenUpdate() {
    MkApplication app = (MkApplication) RuntimeEnvironment.getApplication();
    UpdateSettingsPreferencesManager updates = new UpdateSettingsPreferencesManager(app);
    int version = MkApplication.getVersionCode(app);

    // The start on a fresh install: a first run, one launch, updates on.
    assertEquals(AppRunType.FIRST, app.getAppRunType());
    assertEquals(1, MkApplication.getAppLaunchCount(app));
    assertTrue(updates.isWifiUpdateEnabled());
    assertTrue(updates.isMobileDataUpdateEnabled());

    // defineAppRunType returns the current version code; once that version has been seen, the type
    // is NORMAL.
    assertEquals(version, app.defineAppRunType());
    assertEquals(AppRunType.NORMAL, app.getAppRunType());

    // Writing version - 1 under "appVersion" makes the next check look like a start after an
    // update.
    CorePropertiesManager.setIntValue(app, "appVersion", version - 1);
    updates.setIsWifiUpdateEnabled(false);
    assertEquals(version - 1, app.defineAppRunType());
    assertEquals(AppRunType.AFTER_UPDATE, app.getAppRunType());
    // Wi-Fi updates were switched off just before, so this shows the update check turns them on
    // again.
    assertTrue(updates.isWifiUpdateEnabled());
  }
}

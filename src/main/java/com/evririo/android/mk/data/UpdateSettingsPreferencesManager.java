/*
 * Keeps two update switches, Wi-Fi and mobile data, as booleans in a private SharedPreferences
 * file. Both read as false until they are set. With a null context, reads return false and writes
 * are ignored.
 */
package com.evririo.android.mk.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSettingsPreferencesManager {
    /**
     * Name of the preferences file; UpdateManager reads the same values through this class.
     */
    private static final String UPDATE_SETTINGS_PREFERENCES = "UPDATE_SETTINGS_PREFERENCES";
    private static final String WIFI_PREF = "WIFI_PREF";
    private static final String MOBILE_DATA_PREF = "MOBILE_DATA_PREF";
    private SharedPreferences sharedPref;

    public UpdateSettingsPreferencesManager(Context context) {
        if (context != null) {
            sharedPref = context.getSharedPreferences(UPDATE_SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        }
    }

    public boolean isWifiUpdateEnabled() {
        if (sharedPref == null) {
            return false;
        }

        return sharedPref.getBoolean(WIFI_PREF, false);
    }

    public boolean isMobileDataUpdateEnabled() {
        if (sharedPref == null) {
            return false;
        }

        return sharedPref.getBoolean(MOBILE_DATA_PREF, false);
    }

    public void setIsWifiUpdateEnabled(boolean isWifiUpdateEnabled) {
        if (sharedPref != null) {
            // apply() saves in the background, but later reads through these preferences already
            // see the new value.
            sharedPref.edit().putBoolean(WIFI_PREF, isWifiUpdateEnabled).apply();
        }
    }

    public void setIsMobileDataEnabled(boolean isMobileDataEnabled) {
        if (sharedPref != null) {
            sharedPref.edit().putBoolean(MOBILE_DATA_PREF, isMobileDataEnabled).apply();
        }
    }

}

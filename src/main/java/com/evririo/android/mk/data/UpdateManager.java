/*
 * Decides whether an update may run now. It allows one when Wi-Fi updates are enabled in the
 * stored settings and the device is connected over Wi-Fi, or when mobile data updates are enabled
 * and it is connected over mobile data. With a null context both fields stay null, and every check
 * returns false.
 */
package com.evririo.android.mk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class for handling update processes.
 */
public class UpdateManager {
    private Context context;
    private UpdateSettingsPreferencesManager preferencesManager;

    public UpdateManager(Context context) {
        if (context != null) {
            this.context = context;
            preferencesManager = new UpdateSettingsPreferencesManager(context);
        }
    }

    public boolean canUpdate() {
        if (preferencesManager == null) {
            return false;
        }

        // Wi-Fi is checked first; the mobile check runs only when the Wi-Fi path says no.
        return canUpdateThroughWifi() || canUpdateThroughMobileData();
    }

    private boolean canUpdateThroughWifi() {
        return preferencesManager != null
                && preferencesManager.isWifiUpdateEnabled()
                && isConnectedToWifi();
    }

    private boolean isConnectedToWifi() {
        return isConnectedByType(ConnectivityManager.TYPE_WIFI);
    }

    private boolean canUpdateThroughMobileData() {
        return preferencesManager != null
                && preferencesManager.isMobileDataUpdateEnabled()
                && isConnectedToMobileData();
    }

    private boolean isConnectedToMobileData() {
        return isConnectedByType(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Asks the connectivity service for the network of the given type, and returns false when the
     * service or that network's info is unavailable.
     */
    private boolean isConnectedByType(int type) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);

                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        }

        return false;
    }

}

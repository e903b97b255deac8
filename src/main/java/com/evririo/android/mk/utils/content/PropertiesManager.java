/*
 * Names the app's preference keys and wraps the generic CorePropertiesManager accessors with typed
 * getters and setters for the user id, login flag, map and list filters, and last search text. The
 * registration id and the last user position live in separate named preference files instead of
 * the default one. A stored registration id is tied to the package versionCode when it is saved
 * with storeRegistrationId. getRegistrationId then returns it only while that versionCode is
 * unchanged, so the two must be used as a pair.
 */
package com.evririo.android.mk.utils.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.evririo.android.mk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public final class PropertiesManager extends CorePropertiesManager {

   /**
    * Public keys used with the inherited accessors in the default preferences.
    */
   public static final String APP_RUN_TYPE = "appRunType";
   public static final String APP_VERSION = "appVersion";
   public static final String IS_LOGGED_IN = "isLoggedIn";
   public static final String USER_ID = "userId";

   public static final String APP_RATE_TIME = "APP_RATE_TIME";
   public static final String APP_RATING_ENABLED = "APP_RATING_ENABLED";
   public static final String APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT";


   private static final String PROPERTY_REG_ID = "registration_id";
   /**
    * This has the same text as APP_VERSION, but it is only used in the "mojakomenda" file, so the
    * two keys never overwrite each other.
    */
   private static final String PROPERTY_APP_VERSION = "appVersion";

   private static final String MAP_FILTER_ENABLED = "mapFilterEnabled";
   private static final String MAP_FILTER_POPUP_VISIBLE_ENABLED = "mapFilterPopupVisibility";

   private static final String LIST_FILTER_ENABLED = "listFilterEnabled";
   private static final String LIST_LAST_SEARCH = "listLastSearch";


   /**
    * A missing user id reads back as LONG_EMPTY, which is 0.
    */
   public static void setUserId(Context context, long userId) {
      setLongValue(context, USER_ID, userId);
   }

   public static long getUserId(Context context) {
      return getLongValue(context, USER_ID);
   }

   /**
    * Returns "" when no id is stored or when the versionCode saved with it differs from the
    * current one, so an app update makes the caller register again.
    */
   public static String getRegistrationId(@NonNull Context context) {
      final SharedPreferences prefs = getGCMPreferences(context);
      String registrationId = prefs.getString(PROPERTY_REG_ID, "");
      if (registrationId.isEmpty()) {
         Logger.i("Registration not found.");
         return "";
      }
      // A stored registration id is only valid for the app version it was saved with
      int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
      // If the package manager is null this is -1, which still differs from the missing-value
      // default of Integer.MIN_VALUE.
      int currentVersion = getAppVersion(context);
      if (registeredVersion != currentVersion) {
         Logger.i("App version changed.");
         return "";
      }
      return registrationId;
   }

   /**
    * Both flags are written to the default preferences in a single commit, so they always change
    * together.
    */
   public static final void storeMapFilterEnabled(boolean isFilterEnabled ,boolean filterPopupVisibility, @NonNull Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(MAP_FILTER_ENABLED, isFilterEnabled);
      editor.putBoolean(MAP_FILTER_POPUP_VISIBLE_ENABLED, filterPopupVisibility);
      editor.commit();
   }

   public static final boolean isMapFilterEnabled(@NonNull Context context){
      return getBooleanValue(context,MAP_FILTER_ENABLED);
   }

   /**
    * Index 0 is the filter-enabled flag and index 1 is the popup visibility, each false when
    * unset.
    */
   public static final boolean[] getMapFilterSettings(Context context){
      boolean[] filterSettings = new boolean[2];
      filterSettings[0] = getBooleanValue(context, MAP_FILTER_ENABLED);
      filterSettings[1] = getBooleanValue(context, MAP_FILTER_POPUP_VISIBLE_ENABLED);
      return filterSettings;
   }

   public static final void storeListFilterEnabled(boolean isFilterEnabled, @NonNull Context context) {
      setBooleanValue(context, LIST_FILTER_ENABLED, isFilterEnabled);
   }

   public static final boolean isListFilterEnabled(@NonNull Context context){
      return getBooleanValue(context, LIST_FILTER_ENABLED);
   }

   /**
    * A null text reaches setStringValue and throws IllegalArgumentException, despite the NonNull
    * annotation.
    */
   public static final void storeListLastSearch(@NonNull String text, @NonNull Context context){
      setStringValue(context,LIST_LAST_SEARCH,text);
   }

   /**
    * Returns "" when nothing has been stored.
    */
   public static final String getListLastSearch(@NonNull Context context){
      return getStringValue(context,LIST_LAST_SEARCH);
   }

   /**
    * Both coordinates are stored as strings in the "userLocation" file, and a missing entry gives
    * -1. If latitude parses but longitude does not, the parsed latitude is kept with longitude -1.
    */
   public static LatLng getLastUserPosition(@NonNull Context context){
      double latitude = -1;
      double longitude = -1;
      try {
         latitude = Double.parseDouble(getUserPositionPreferences(context).getString("latitude", "-1"));
         longitude = Double.parseDouble(getUserPositionPreferences(context).getString("longitude", "-1"));
      } catch (NumberFormatException e) {
         Logger.e("Error while try to get last user position from SharedPreferences ",e);
      }
      return new LatLng(latitude,longitude);
   }

   /**
    * Stores the registration ID and the app versionCode in the application's
    * {@code SharedPreferences}.
    *
    * @param context application's context.
    * @param regId registration ID
    */
   public static void storeRegistrationId(@NonNull Context context, @NonNull String regId) {
      // Saving the id together with the current versionCode is what lets getRegistrationId reject
      // it after an update.
      final SharedPreferences prefs = getGCMPreferences(context);
      int appVersion = getAppVersion(context);
      Logger.i("Saving regId on app version " + appVersion);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(PROPERTY_REG_ID, regId);
      editor.putInt(PROPERTY_APP_VERSION, appVersion);
      editor.commit();
   }

   private static SharedPreferences getGCMPreferences(Context context) {
      return context.getSharedPreferences("mojakomenda", Context.MODE_PRIVATE);
   }

   private static SharedPreferences getUserPositionPreferences(Context context) {
      return context.getSharedPreferences("userLocation", Context.MODE_PRIVATE);
   }

   /**
    * Returns the installed versionCode, or -1 when the package manager is null. A missing package
    * is turned into an unchecked RuntimeException.
    */
   private static int getAppVersion(Context context) {
      try {
         PackageManager packageManager = context.getPackageManager();
         String packageName = context.getPackageName();
         if (packageManager != null) {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
         }
         return -1;
      } catch (PackageManager.NameNotFoundException e) {
         throw new RuntimeException("Could not get package name: " + e);
      }
   }

   /**
    * Reads the IS_LOGGED_IN flag from the default preferences, and false when it is unset.
    */
   public static boolean isLoggedIn(Context context) {
      return getBooleanValue(context,IS_LOGGED_IN);
   }
}

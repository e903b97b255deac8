/*
 * Reads and writes typed values in the app's default SharedPreferences, along with helpers that
 * turn number lists into comma-separated strings and back. Subclasses build named settings on
 * these static methods. Every setter writes synchronously with commit. With a null context or key,
 * setters log an error and do nothing, except the string setter, which throws. Getters given a
 * null argument log and return the class's EMPTY constant, not the caller's default. The list
 * helpers let collections of ids be stored as a single string value.
 */
package com.evririo.android.mk.utils.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.evririo.android.mk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class CorePropertiesManager {

   /**
    * These EMPTY constants are the defaults used by the two-argument getters. They are also what
    * any getter returns when its arguments are invalid, so a stored 0, false or "" cannot be told
    * apart from a missing value.
    */
   public static final int INTEGER_EMPTY = 0;
   public static final long LONG_EMPTY = 0L;
   public static final float FLOAT_EMPTY = 0f;
   public static final boolean BOOLEAN_EMPTY = false;
   public static final String STRING_EMPTY = "";

   public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
      PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
   }

   public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
      PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
   }

   /**
    * Deletes the key from the default preferences with a blocking commit. A null context or key
    * only logs an error.
    */
   public static void removeValue(Context context, String key) {
      if (context != null && key != null) {
         Logger.d("Remove value for key: " + key);
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.remove(key);
         editor.commit();
      } else {
         Logger.e("Arguments are empty!");
      }
   }

   /**
    * Stored with a synchronous commit, so the value is on disk when the method returns. The same
    * pattern holds for the other setters below.
    */
   public static void setFloatValue(Context context, String key, float value) {
      if (context != null && key != null) {
         Logger.d("Float value has been defined (" + key + ";" + value + ")");
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putFloat(key, value);
         editor.commit();
      } else {
         Logger.e("Arguments are empty!");
      }
   }

   public static float getFloatValue(Context context, String key) {
      return getFloatValue(context, key, FLOAT_EMPTY);
   }

   /**
    * The caller's default applies only when the key is absent. With a null context or key,
    * FLOAT_EMPTY is returned instead, ignoring defaltValue. The long, int and boolean getters
    * below follow the same rule.
    */
   public static float getFloatValue(Context context, String key, float defaltValue) {
      float value = FLOAT_EMPTY;
      if (context != null && key != null) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         value = prefs.getFloat(key, defaltValue);
      } else {
         Logger.e("Arguments are empty!");
      }
      return value;
   }

   public static void setLongValue(Context context, String key, long value) {
      if (context != null && key != null) {
         Logger.d("Long value has been defined (" + key + ";" + value + ")");
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putLong(key, value);
         editor.commit();
      } else {
         // Unlike the other setters, this error log also includes the context and key values.
         Logger.e("Arguments are empty! Context = " + context + " name = " + key);
      }
   }

   public static long getLongValue(Context context, String key) {
      return getLongValue(context, key, LONG_EMPTY);
   }

   public static long getLongValue(Context context, String key, long defValue) {
      long value = LONG_EMPTY;
      if (context != null && key != null) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         value = prefs.getLong(key, defValue);
      } else {
         Logger.e("Arguments are empty!");
      }
      return value;
   }

   public static void setIntValue(Context context, String key, int value) {
      if (context != null && key != null) {
         Logger.d("Int value has been defined (" + key + ";" + value + ")");
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt(key, value);
         editor.commit();
      } else {
         Logger.e("Arguments are empty!");
      }
   }

   public static int getIntValue(Context context, String key) {
      return getIntValue(context, key, INTEGER_EMPTY);
   }

   public static int getIntValue(Context context, String key, int defValue) {
      int value = INTEGER_EMPTY;
      if (context != null && key != null) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         value = prefs.getInt(key, defValue);
      } else {
         Logger.e("Arguments are empty!");
      }
      return value;
   }

   public static void setBooleanValue(Context context, String key, boolean value) {
      if (context != null && key != null) {
         Logger.d("Boolean value has been defined (" + key + ";" + value + ")");
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putBoolean(key, value);
         editor.commit();
      } else {
         Logger.e("Arguments are empty!");
      }
   }

   public static boolean getBooleanValue(Context context, String key) {
      return getBooleanValue(context, key, BOOLEAN_EMPTY);
   }

   public static boolean getBooleanValue(Context context, String key, boolean defValue) {
      boolean value = BOOLEAN_EMPTY;
      if (context != null && key != null) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         value = prefs.getBoolean(key, defValue);
      } else {
         Logger.e("Arguments are empty!");
      }
      return value;
   }

   /**
    * The only setter that rejects bad input by throwing. A null value is refused too, since
    * removing a key goes through removeValue.
    */
   public static void setStringValue(Context context, String key, String value) throws IllegalArgumentException {
      if (context != null && key != null && value != null) {
         Logger.d("String value has been defined (" + key + ";" + value + ")");
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString(key, value);
         editor.commit();
      } else {
         Logger.e("Arguments are empty!");
         throw new IllegalArgumentException("context = " + context + " name = " + key + " value = " + value);
      }
   }

   public static String getStringValue(Context context, String key) {
      return getStringValue(context, key, STRING_EMPTY);
   }

   /**
    * A null defaultValue also counts as an invalid argument. The stored value is then not read,
    * and "" is returned.
    */
   public static String getStringValue(Context context, String key, String defaultValue) {
      String value = STRING_EMPTY;
      if (context != null && key != null && defaultValue != null) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         value = prefs.getString(key, defaultValue);
      } else {
         Logger.e("Arguments are empty!");
      }
      return value;
   }

   /**
    * Parses a comma-separated string into longs. For example "3,x,5" gives [3, 5]: entries that
    * fail to parse in the comma branch are skipped after their stack trace is printed. A single
    * value without a comma is parsed outside the try, so "x" throws NumberFormatException to the
    * caller. Null or "" gives an empty list. split drops trailing empty strings, so "3,5," gives
    * [3, 5], while ",3" gives an empty first entry that is skipped.
    */
   protected static List<Long> toLongList(@Nullable String favoritesIds) {
      List<Long> newFavoritesIds = new ArrayList<>();
      if (favoritesIds != null && !favoritesIds.contains(",") && !favoritesIds.equals("")) {
         newFavoritesIds.add(Long.valueOf(favoritesIds));
      } else if (favoritesIds != null && !favoritesIds.equals("")) {
         String[] splitFavoritesIds = favoritesIds.split(",");
         for (String splitFavoritesId : splitFavoritesIds) {
            try {
               newFavoritesIds.add(Long.valueOf(splitFavoritesId));
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
         }
      }
      return newFavoritesIds;
   }

   /**
    * Same rules as toLongList but parsing ints. A value outside the int range in the comma branch
    * is skipped like any other bad entry.
    */
   protected static List<Integer> toIntegerList(@Nullable String favoritesIds) {
      List<Integer> newFavoritesIds = new ArrayList<>();
      if (favoritesIds != null && !favoritesIds.contains(",") && !favoritesIds.equals("")) {
         newFavoritesIds.add(Integer.valueOf(favoritesIds));
      } else if (favoritesIds != null && !favoritesIds.equals("")) {
         String[] splitFavoritesIds = favoritesIds.split(",");
         for (String splitFavoritesId : splitFavoritesIds) {
            try {
               newFavoritesIds.add(Integer.valueOf(splitFavoritesId));
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
         }
      }
      return newFavoritesIds;
   }

   /**
    * The inverse of the two parsers: [3, 5] becomes "3,5" with no spaces, and a null or empty list
    * becomes "".
    */
   protected static <T extends Number> String toComaSeparatedValues(@Nullable List<T> favoritesIds) {
      StringBuilder stringBuilder = new StringBuilder();
      if (favoritesIds != null && !favoritesIds.isEmpty()) {
         for (int i = 0; i < favoritesIds.size() ; i++) {
            if (i != 0) stringBuilder.append(",");
            stringBuilder.append(favoritesIds.get(i));
         }
      }
      return stringBuilder.toString();
   }
}

/*
 * Static helpers used across the app for launching intents, stripping Polish diacritics, distances
 * between coordinates, keyboard control, unit conversion, connectivity and Google Play services
 * checks, and looking up a rank name by number. The methods share no mutable state: the only
 * shared data is the rank table filled once in the static block, plus the two diacritic arrays and
 * geometric constants that are never reassigned. Most methods are independent and need a
 * caller-supplied Context or Activity. The exception is servicesConnected, which hands its error
 * dialog to the nested ErrorDialogFragment and shows it through ActivityHelper.
 */
package com.evririo.android.mk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evririo.android.mk.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class Utils {

   /**
    * Rank names keyed 1 to 18, filled once when the class loads and read only by
    * getNameFromRankId; the LinkedHashMap keeps them in insertion order even though the field is
    * typed as HashMap.
    */
   private static HashMap<Integer, String> ranks = new LinkedHashMap<Integer, String>();
   static {
      ranks.put(1, "posterunkowy");
      ranks.put(2, "starszy posterunkowy");
      ranks.put(3, "sierżant");
      ranks.put(4, "starszy sierżant");
      ranks.put(5, "sierżant sztabowy");
      ranks.put(6, "młodszy aspirant");
      ranks.put(7, "aspirant");
      ranks.put(8, "starszy aspirant");
      ranks.put(9, "aspirant sztabowy");
      ranks.put(10, "podkomisarz");
      ranks.put(11, "komisarz");
      ranks.put(12, "nadkomisarz");
      ranks.put(13, "podinspektor");
      ranks.put(14, "młodszy inspektor");
      ranks.put(15, "inspektor");
      ranks.put(16, "nadinspektor");
      ranks.put(17, "generalny inspektor");
      ranks.put(18, "UWAGA");
   }

   /** The earth radius in meter */
   private static final double EARTH_RADIUS = 6371000;
   /** The PI/180 constant */
   private static final double PI_OVER_180 = 0.01745327;

   /**
    * The URL comes from Address.getUrl with the application context. Any failure to start the VIEW
    * activity, for example when no app handles the URI, is caught and shown as a long toast
    * instead of being thrown.
    */
   public static void sendExternalIntent(Context context, Address address) {
      final String url = address.getUrl(context.getApplicationContext());
      try {
         context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception e) {
         // The application context is used for the toast so it does not depend on the state of the
         // passed context.
         Toast.makeText(context.getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Builds an ACTION_SEND intent without starting it. The recipient and the optional cc are
    * wrapped in one-element arrays because the email extras take string arrays.
    */
   public static Intent newEmailIntent(String address, String subject, String body, String cc) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
      intent.putExtra(Intent.EXTRA_TEXT, body);
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      // A null cc puts a null CC extra rather than a one-element array holding null.
      intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
      // The message/rfc822 type narrows the matching apps to ones that handle email messages.
      intent.setType("message/rfc822");
      return intent;
   }

   public static String replacePolishCharacters(String input) {

      // Each nested replaceChars swaps a single character, innermost first, so all 18 upper and
      // lower Polish letters become their plain ASCII base letters while case is kept. For example
      // "Łódź" becomes "Lodz". A null input stays null through every call.
      return StringUtils.replaceChars(
              StringUtils.replaceChars(
                      StringUtils.replaceChars(
                              StringUtils.replaceChars(
                                      StringUtils.replaceChars(
                                              StringUtils.replaceChars(
                                                      StringUtils.replaceChars(
                                                              StringUtils.replaceChars(
                                                                      StringUtils.replaceChars(
                                                                              StringUtils.replaceChars(
                                                                                      StringUtils.replaceChars(
                                                                                              StringUtils.replaceChars(
                                                                                                      StringUtils.replaceChars(
                                                                                                              StringUtils.replaceChars(
                                                                                                                      StringUtils.replaceChars(
                                                                                                                              StringUtils.replaceChars(
                                                                                                                                      StringUtils.replaceChars(
                                                                                                                                              StringUtils.replaceChars(input, 'ą', 'a'),
                                                                                                                                              'Ą', 'A'),
                                                                                                                                      'ć', 'c'),
                                                                                                                              'Ć', 'C'),
                                                                                                                      'ę', 'e'),
                                                                                                              'Ę', 'E'),
                                                                                                      'ł', 'l'),
                                                                                              'Ł', 'L'),
                                                                                      'ń', 'n'),
                                                                              'Ń', 'N'),
                                                                      'ó', 'o'),
                                                              'Ó', 'O'),
                                                      'ś', 's'),
                                              'Ś', 'S'),
                                      'ż', 'z'),
                              'Ż', 'Z'),
                      'ź', 'z'),
              'Ź', 'Z');

   }

    /**
     * These arrays are parallel: search[i] becomes replace[i]. Only lowercase letters are listed,
     * so uppercase Polish letters pass through replaceLowercasePolishCharacters unchanged.
     */
    private static String search[] = { "ą", "ć", "ę", "ł", "ń", "ó", "ś", "ż", "ź" };
    private static String replace[] = { "a", "c", "e", "l", "n", "o", "s", "z", "z" };
    /**
     * Because replaceEachRepeatedly goes over the parallel arrays, "żółw" becomes "zolw" but
     * "Żółw" becomes "Żolw", since the capital letter has no entry.
     */
    public static String replaceLowercasePolishCharacters(String input) {
        return StringUtils.replaceEachRepeatedly(input, search, replace);
    }
    /**
     * Lowercasing first lets the lowercase-only arrays cover capitals too, so "Żółw" becomes
     * "zolw". A null input throws on toLowerCase.
     */
    public static String lowercaseAndReplacePolishCharacters(String input) {
        return StringUtils.replaceEachRepeatedly(input.toLowerCase(), search, replace);
    }

   /**
    * Calculates the surface distance in meter between two geographic points using
    * the spherical law of cosines.
    *
    * @param latitude1 the latitude of the first point
    * @param longitude1 the longitude of the first point
    * @param latitude2 the latitude of the second point
    * @param longitude2 the longitude of the second point
    * @return the distance in meter between two geographic points
    */
   public static double gps2m(double latitude1, double longitude1, double latitude2, double longitude2) {

      // The arguments are reused in place to hold radians, using the truncated PI_OVER_180 factor.
      latitude1 *= PI_OVER_180;
      longitude1 *= PI_OVER_180;
      latitude2 *= PI_OVER_180;
      longitude2 *= PI_OVER_180;

      // The sum equals cos(lat1)cos(lat2)cos(lon1 - lon2) + sin(lat1)sin(lat2). For example, two
      // equator points 1 degree apart give acos(cos 0.01745327) times 6371000, about 111195 m.
      // Rounding can push the sum for one point just above 1, so it is capped there.
      return EARTH_RADIUS * Math.acos(Math.min(1, Math.cos(latitude1) * Math.cos(longitude1) * Math.cos(latitude2) * Math.cos(longitude2)
              + Math.cos(latitude1) * Math.sin(longitude1) * Math.cos(latitude2) * Math.sin(longitude2) + Math.sin(latitude1)
              * Math.sin(latitude2)));
   }

   /**
    * Returns the app/installation specific unique ID of the device. Note, that factory resets
    * will invalidate the stored settings, though.
    */
   @SuppressLint("HardwareIds")
   public static String getDeviceId(Context context) {
      // The value is read straight from the secure settings, with no caching or fallback.
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   /**
    * The EditText is focused before the request so the input method attaches to it. SHOW_FORCED
    * keeps the keyboard up until it is hidden explicitly.
    */
   public static void showKeyboard(final EditText et, final Context context) {
      et.requestFocus();
      final InputMethodManager imm = getInputMethodManager(context);
      imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
   }

   /**
    * Hiding needs a window token. When nothing in the activity has focus there is no token, and
    * the call does nothing.
    */
   public static void hideKeyboard(final Activity activity) {
      final InputMethodManager inputManager = getInputMethodManager(activity);
      final View currentlyFocusedView = activity.getCurrentFocus();
      if (currentlyFocusedView != null) {
         inputManager.hideSoftInputFromWindow(currentlyFocusedView.getWindowToken(), 0);
      }
   }

   private static InputMethodManager getInputMethodManager(final Context context) {
      return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
   }

   /**
    * Scales dp by the display density and then truncates toward zero. For example, 10 dp at
    * density 2.625 gives 26.25, which is returned as 26.
    */
   public static int dpToPx(int dp, Context context) {
      Resources r = context.getResources();
      return (int) TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP,
              dp,
              r.getDisplayMetrics()
      );
   }

   /**
    * A network that is still connecting also counts as available. A missing connectivity service
    * or no active network gives false.
    */
   public static boolean isNetworkConnectionAvailable(Context context) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
         NetworkInfo networkInfo = cm.getActiveNetworkInfo();
         return networkInfo != null && networkInfo.isConnectedOrConnecting();
      }
      return false;
   }

   /**
    * Returns true only when the Play services check reports SUCCESS, and false for every other
    * result code. The error dialog is shown only while the fragment's user-visible hint is set,
    * and only when Play services supplies a dialog for that code. It is shown through
    * ActivityHelper with request code 0 and no tag.
    */
   public static boolean servicesConnected(FragmentManager fragmentManager, Fragment fragment, Activity activity) {
      // Check that Google Play services is available
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

      // If Google Play services is available
      if (ConnectionResult.SUCCESS == resultCode) {
         return true;

         // Google Play services was not available for some reason
      } else {
         // Display an error dialog
         if (fragment.getUserVisibleHint()) {
            // getErrorDialog can return null for codes it has no dialog for, so the null check
            // decides whether anything is shown.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0);
            if (dialog != null) {
               ErrorDialogFragment errorFragment = new ErrorDialogFragment();
               errorFragment.setDialog(dialog);
               ActivityHelper.showFragmentDialog(errorFragment, fragmentManager, null);
            }
         }
      }
      return false;
   }

   /**
    * A DialogFragment that just hosts a Dialog built elsewhere, so the fragment manager can show
    * the Play services error dialog. setDialog must be called before the fragment is shown,
    * because onCreateDialog returns the stored field as it is.
    */
   public static class ErrorDialogFragment extends DialogFragment {

      //Global field to contain the error dialog
      private Dialog mDialog;

      //Default constructor. Sets the dialog field to null
      public ErrorDialogFragment() {
         super();
         mDialog = null;
      }

      //Set the dialog to display
      void setDialog(Dialog dialog) {
         mDialog = dialog;
      }

      //Return a Dialog to the DialogFragment.

      @NonNull
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         // Returns the Dialog given to setDialog, or null if setDialog was never called on this
         // instance.
         return mDialog;
      }
   }

   /**
    * A null intent throws rather than returning false.
    */
   public static boolean intentHasExtraData(Intent intent, String extraId) {
      return intent.hasExtra(extraId);
   }

   /**
    * Ids 1 to 18 map to a name, and any other id returns null.
    */
   public static String getNameFromRankId(int rankId) {
      return ranks.get(rankId);
   }
}

// Stand-in for Crashlytics crash reporting: writes the exception to Android's log, sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

  public static void logException(Throwable throwable) {
    Log.e("Crashlytics", "logged exception", throwable);
  }
}

// Stand-in for Fabric's kit loader: it only records that the app set it up; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

  private static boolean initialized;

  public static void with(Context context, Object... kits) {
    initialized = true;
    Log.i("Fabric", "set up with " + kits.length + " kits");
  }

  public static boolean isInitialized() {
    return initialized;
  }
}

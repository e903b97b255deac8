/*
 * Starts a DataServer on the app's data directory, walks the launch flow with the launch helper
 * and prints the final screen's visible text. The server is stopped in finally, whether or not a
 * launch step throws. print walks the decor view depth first, so text comes out in layout order.
 */
package com.evririo.android.mk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dataserver.DataServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example, kept out of the plain test run: Robolectric is the app's host. It launches
 * the manifest's launcher activity, lets the splash's 2 s pass, follows the activity it starts
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test public void start() throws Exception {
    // Started before any activity exists, so the first screens can reach it from their first
    // lifecycle calls.
    DataServer server = DataServer.startForApp(DataServer.DATA_DIR);
    try {
      String packageName = RuntimeEnvironment.getApplication().getPackageName();
      Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage(packageName);
      Activity splash = launch(launch);
      // Runs the main looper's tasks that fall due within the next two seconds of simulated time.
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
      // The splash's started intent is only recorded by Robolectric, so it is built here as a new
      // activity.
      Activity screen = launch(shadowOf(splash).getNextStartedActivity());
      System.out.println("Screen: " + screen.getClass().getSimpleName());
      print(screen.getWindow().getDecorView());
    } finally {
      server.stop();
    }
  }

  @SuppressWarnings("unchecked")
  private static Activity launch(Intent intent) throws ClassNotFoundException {
    // The class comes from the intent's component name; the cast is unchecked, hence the
    // annotation.
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    // setup() drives the activity through create, start and resume, so its views exist when it is
    // returned.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static void print(View view) {
    // A view that is not VISIBLE is skipped with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Subclasses of TextView, such as buttons, are printed too; empty text is skipped.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}

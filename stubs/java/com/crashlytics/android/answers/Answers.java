// Stand-in for Answers analytics: writes each event to Android's log, sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

  private static final Answers instance = new Answers();

  public static Answers getInstance() {
    return instance;
  }

  public void logSearch(SearchEvent event) {
    Log.i("Answers", "search: " + event.query);
  }
}

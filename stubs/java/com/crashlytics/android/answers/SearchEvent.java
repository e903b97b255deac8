// Stand-in for Answers' search event: holds the query that Answers writes to the log.
package com.crashlytics.android.answers;

public class SearchEvent {

  String query;

  public SearchEvent putQuery(String query) {
    this.query = query;
    return this;
  }
}

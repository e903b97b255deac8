/*
 * Plain event classes for search: two start signals, a cancel signal, a result that records
 * whether a search found nothing, and a query that carries its text.
 */
package com.evririo.android.mk;

public class Events {

  public static class StartSearchByName {
    public StartSearchByName() {
    }
  }

  public static class StartSearchByAddress {
    public StartSearchByAddress() {
    }
  }

  public static class SearchResultEvent {
    boolean empty;

    public boolean isEmpty() {
      return empty;
    }

    public SearchResultEvent(boolean empty) {
      this.empty = empty;
    }
  }

  public static class SearchCancel {
    public SearchCancel() {
    }
  }

  public static class SearchQuery {
    String text;

    public String getText() {
      return text;
    }

    public SearchQuery(String text) {
      this.text = text;
    }
  }
}

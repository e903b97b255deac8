/*
 * Drives the search tab of MainActivity under Robolectric, using sample stations and officers
 * stored before each test. openSearchPage launches the activity on the search menu position,
 * flushes the main looper, drops the first started intent and keeps the SearchFragment found among
 * the support fragments. Each test must call it before touching search or controller. One test
 * checks form validation, the region suggestions and the extras sent to SearchResultActivity. The
 * other checks that the recent-search list orders entries by their stored last-search value,
 * reloads on resume and opens the matching details screen.
 */
package com.evririo.android.mk.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.SearchPolicemanActivity;
import com.evririo.android.mk.widgets.MainMenuView;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

  /**
   * Kept so a test can pause and resume the same activity and read the intents it started.
   */
  private ActivityController<MainActivity> controller;
  /**
   * Stays null until openSearchPage runs, and also if no SearchFragment is attached.
   */
  private SearchFragment search;

  /**
   * Runs before every test, so each one starts from the same stations and officers whose ids the
   * assertions use.
   */
  @Before public void storeData() throws Exception {
    SampleData.storeStations();
    SampleData.storePolicemen();
  }

  private void openSearchPage() {
    Intent intent = new Intent().putExtra(MainActivity.POSITION_EXTRA,
        MainMenuView.MenuItems.SEARCH.position);
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // Runs work posted to the main looper during setup, so the fragment list and its views are in
    // place before the loop reads them.
    ShadowLooper.idleMainLooper();
    // Without this, the first getNextStartedActivity in a test would return that intent instead of
    // the one the test triggers.
    shadowOf(controller.get()).clearNextStartedActivities(); // the location permission request
    // If more than one SearchFragment were attached, the last one in the list would be kept.
    for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
      if (f instanceof SearchFragment) {
        search = (SearchFragment) f;
      }
    }
  }

  @Test public void emptyFormShowsToastAndFilledFormOpensResults() {
    openSearchPage();
    // With every field empty the click must only show the toast; the null next intent proves no
    // results screen was started.
    search.searchButton.performClick();
    assertEquals("Wpisz dane, które chcesz wyszukać", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(controller.get()).getNextStartedActivity());

    // The suggestion filter publishes its result through the main looper, so the looper is idled
    // before item 0 is read; the typed "maz" must yield "mazowieckie" first.
    Filterable suggestions = (Filterable) search.region.getAdapter();
    suggestions.getFilter().filter("maz");
    ShadowLooper.idleMainLooper();
    assertEquals("mazowieckie", search.region.getAdapter().getItem(0));

    search.city.setText("Warszawa");
    search.region.setText("Mazowieckie");
    search.street.setText("Świętokrzyska");
    search.houseNumber.setText("7a");
    ((RadioGroup) search.policemanSearchRadioButton.getParent()).getChildAt(1).performClick();
    // Child 1 of the radio group is the option other than the officer button, as the false flag
    // checked below shows. The expected extras show city, region and street lower-cased, e.g.
    // "Warszawa" arrives as "warszawa".
    search.searchButton.performClick();

    Intent sent = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(SearchResultActivity.class.getName(), sent.getComponent().getClassName());
    assertEquals("warszawa", sent.getStringExtra(SearchResultActivity.CITY_EXTRA));
    assertEquals("mazowieckie", sent.getStringExtra(SearchResultActivity.REGION_EXTRA));
    assertEquals("świętokrzyska", sent.getStringExtra(SearchResultActivity.STREET_EXTRA));
    assertEquals("7a", sent.getStringExtra(SearchResultActivity.HOUSE_NUMBER_EXTRA));
    // The default is true, so a false result can only come from the extra itself.
    assertFalse(sent.getBooleanExtra(SearchResultActivity.IS_POLICEMAN_SEARCH_EXTRA, true));
  }

  @Test public void recentSearchesNewestFirstRefreshOnResumeAndOpenDetails() {
    // Station 102 gets 5 and officer 5002 gets 9, so the officer, with the larger value, is listed
    // right after the header at position 0.
    setLastSearch(102L, 5002L, 5L, 9L);
    openSearchPage();
    ListView list = search.recentListView;
    ListAdapter adapter = list.getAdapter();
    assertEquals(3, adapter.getCount()); // header, officer 5002 (9), station 102 (5)
    assertEquals(5002L, ((Policeman) adapter.getItem(1)).getDzielnicowyId());
    assertEquals(102L, (long) ((Location) adapter.getItem(2)).getId());

    // A search recorded elsewhere (e.g. in the results screen) shows on return.
    setLastSearch(203L, 5002L, 20L, 9L);
    // The same activity is paused and resumed, so the list must reload; station 203 now has 20,
    // above the officer's 9, and moves to row 1. getAdapter is read again so a replaced adapter is
    // also covered.
    controller.pause().resume();
    assertEquals(203L, (long) ((Location) list.getAdapter().getItem(1)).getId());
    assertEquals(5002L, ((Policeman) list.getAdapter().getItem(2)).getDzielnicowyId());

    // Row 1 is now station 203, and its id must arrive under "policeStationIdKey".
    list.performItemClick(null, 1, 0);
    Intent station = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(PoliceStationDetailsActivity.class.getName(), station.getComponent().getClassName());
    assertEquals(203L, station.getLongExtra("policeStationIdKey", -1));

    // The expected station id 102 differs from the last-searched station 203, so the officer row
    // passes the officer's own station.
    list.performItemClick(null, 2, 0);
    Intent officer = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(SearchPolicemanActivity.class.getName(), officer.getComponent().getClassName());
    assertEquals(5002L, officer.getLongExtra("policeman_id", -1));
    assertEquals(102L, officer.getLongExtra("policeStationIdKey", -1));
  }

  /**
   * Both writes run in one transaction on the default Realm instance. The ids must exist in the
   * sample data: findFirst gives null when nothing matches, and the setter call would then throw.
   */
  private static void setLastSearch(final long stationId, final long officerId,
      final long stationTime, final long officerTime) {
    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
      @Override public void execute(Realm realm) {
        realm.where(Location.class).equalTo("locationId", stationId).findFirst()
            .setLastSearch(stationTime);
        realm.where(Policeman.class).equalTo("dzielnicowyId", officerId).findFirst()
            .setLastSearch(officerTime);
      }
    });
  }
}

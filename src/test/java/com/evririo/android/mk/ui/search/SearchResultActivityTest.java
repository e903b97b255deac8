/*
 * Launches SearchResultActivity with the same extras SearchFragment sends and checks which
 * stations or officer districts it lists for region, address and station searches. launch builds
 * the intent, lower-casing city, region and street and leaving the number as given, then returns
 * the set-up activity. found turns the list adapter into a sorted id list, where officer rows give
 * their district id and station rows their location id. indexOf finds the row of one id so a test
 * can click it. Taps must store a nonzero last-search value in Realm and start the matching
 * details screen.
 */
package com.evririo.android.mk.ui.search;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.details.PoliceManSearchResultFragment.SearchResult;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.SearchPolicemanActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

  /**
   * Every expected id in the tests comes from this sample data, so it is stored anew before each
   * test.
   */
  @Before public void storeData() throws Exception {
    SampleData.storeStations();
    SampleData.storePolicemen();
  }

  @Test public void regionListsStationsOrOfficersAndTapRecordsSearchAndOpensDetails() {
    // Only a region is given and the officer flag is false, which makes a region-wide station
    // search.
    SearchResultActivity stations = launch("", "Mazowieckie", "", "", false);
    assertEquals(asList(101L, 102L, 103L), found(stations));
    // indexOf is used instead of a fixed position, because found sorts the ids while the list
    // keeps the activity's own order.
    stations.list.performItemClick(null, indexOf(stations, 102L), 0);
    // The tap must record the search on the Location row, so lastSearch is no longer 0;
    // SearchFragment's recent list orders entries by this value.
    assertNotEquals(0L, station(102L).lastSearch);
    Intent details = shadowOf(stations).getNextStartedActivity();
    assertEquals(PoliceStationDetailsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals(102L, details.getLongExtra("policeStationIdKey", -1));
    // "show on map" from the details screen is passed on to the caller
    Intent onMap = new Intent().putExtra("policeDetailsMarker", 102L);
    // Returning RESULT_OK with "policeDetailsMarker" must finish this activity and pass the same
    // marker id on as its own result.
    shadowOf(stations).receiveResult(details, Activity.RESULT_OK, onMap);
    assertTrue(stations.isFinishing());
    assertEquals(102L, shadowOf(stations).getResultIntent().getLongExtra("policeDetailsMarker", -1));

    SearchResultActivity officers = launch("", "Małopolskie", "", "", true);
    assertEquals(asList(90006L, 90007L, 90008L), found(officers)); // districts of 5004 and 5005
    // Tapping district 90008 must update officer 5005, so each district row keeps its owning
    // officer; the intent carries 5005 and that officer's station 203.
    officers.list.performItemClick(null, indexOf(officers, 90008L), 0);
    assertNotEquals(0L, officer(5005L).lastSearch);
    Intent officer = shadowOf(officers).getNextStartedActivity();
    assertEquals(SearchPolicemanActivity.class.getName(), officer.getComponent().getClassName());
    assertEquals(5005L, officer.getLongExtra("policeman_id", -1));
    assertEquals(203L, officer.getLongExtra("policeStationIdKey", -1));
  }

  @Test public void addressListsOfficersWhoseDistrictsCoverIt() {
    // parity inside "odd" 1-25 and "even" 2-30; 27 is past the odd range and odd for the even one
    assertEquals(asList(90001L), districts("Warszawa", "", "Świętokrzyska", "7"));
    assertEquals(asList(90002L), districts("Warszawa", "", "Świętokrzyska", "8"));
    assertEquals(emptyList(), districts("Warszawa", "", "Świętokrzyska", "27"));
    // "all" 2a-20b: a bound with its letter, any number inside, nothing past it
    assertEquals(asList(90003L), districts("Warszawa", "", "Marszałkowska", "2a"));
    assertEquals(asList(90003L), districts("Warszawa", "", "Marszałkowska", "11"));
    assertEquals(emptyList(), districts("Warszawa", "", "Marszałkowska", "21"));
    // letters between lettered bounds A-F
    assertEquals(asList(90004L), districts("Warszawa", "", "Hoża", "C"));
    assertEquals(emptyList(), districts("Warszawa", "", "Hoża", "g"));
    // a district without streets or range covers its whole town
    assertEquals(asList(90008L), districts("Zielonki", "", "Polna", "3"));
    // a region given with an address filters by the officer's unit
    assertEquals(asList(90006L), districts("Kraków", "małopolskie", "Królewska", "5"));
    assertEquals(emptyList(), districts("Kraków", "mazowieckie", "Królewska", "5"));
    // With no results, the activity must show its internalEmpty view.
    assertEquals(View.VISIBLE, launch("Kraków", "mazowieckie", "Królewska", "5", true)
        .internalEmpty.getVisibility());
  }

  @Test public void stationSearchListsUnitsOfMatchingOfficersInTypedCity() {
    // officer 5004 covers Królewska 5; his unit 202 and its parent 201 are both in Kraków
    assertEquals(asList(201L, 202L), found(launch("Kraków", "", "Królewska", "5", false)));
    // with no city typed, the street alone finds them, and 203 of the whole-town district 90008
    assertEquals(asList(201L, 202L, 203L), found(launch("", "", "Królewska", "5", false)));
  }

  /** The intent SearchFragment sends. */
  private static SearchResultActivity launch(String city, String region, String street,
      String number, boolean officers) {
    // The title is always "ADRES". Lower-casing city, region and street matches the extras
    // SearchFragmentTest expects the fragment to send, so the activity sees the same case as in
    // the app.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
        .putExtra("TITLE_EXTRA", "ADRES")
        .putExtra("STREET_EXTRA", street.toLowerCase())
        .putExtra("HOUSE_NUMBER_EXTRA", number)
        .putExtra("CITY_EXTRA", city.toLowerCase())
        .putExtra("REGION_EXTRA", region.toLowerCase())
        .putExtra("IS_POLICEMAN_SEARCH_EXTRA", officers);
    // setup() takes the activity through create, start and resume; callers read its list right
    // after, without idling the looper.
    return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
  }

  /**
   * Shorthand for officer searches, returning sorted district ids.
   */
  private static List<Long> districts(String city, String region, String street, String number) {
    return found(launch(city, region, street, number, true));
  }

  /** District ids of officer results, or station ids, sorted. */
  private static List<Long> found(SearchResultActivity activity) {
    // A null adapter gives an empty list instead of an exception, and the emptyList() expectations
    // rely on that.
    List<Long> ids = new ArrayList<>();
    ListAdapter adapter = activity.list.getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      ids.add(id(adapter.getItem(i)));
    }
    // Sorted so the expectations do not depend on list order; duplicates are kept.
    Collections.sort(ids);
    return ids;
  }

  private static int indexOf(SearchResultActivity activity, long id) {
    ListAdapter adapter = activity.list.getAdapter();
    // Unlike found, this assumes the adapter is set.
    for (int i = 0; i < adapter.getCount(); i++) {
      if (id(adapter.getItem(i)) == id) {
        return i;
      }
    }
    // A missing id fails the test with that id in the message, instead of handing a bad position
    // to performItemClick.
    throw new AssertionError("not listed: " + id);
  }

  private static long id(Object item) {
    // Any item that is not a SearchResult is cast to PoliceStationTO, so a row of another type
    // would throw ClassCastException.
    return item instanceof SearchResult ? ((SearchResult) item).district.getDistrictId()
        : ((PoliceStationTO) item).getLocationId();
  }

  private static Location station(long id) {
    // Gives null when no station has that id, and reading lastSearch on it would then throw.
    return Realm.getDefaultInstance().where(Location.class).equalTo("locationId", id).findFirst();
  }

  private static Policeman officer(long id) {
    return Realm.getDefaultInstance().where(Policeman.class).equalTo("dzielnicowyId", id)
        .findFirst();
  }
}

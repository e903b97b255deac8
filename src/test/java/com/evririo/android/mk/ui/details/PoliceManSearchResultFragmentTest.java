/*
 * Tests the officer search result list against the sample stations and policemen stored before
 * each test, with each fragment hosted in SearchPolicemanActivity's search_container. Name
 * searches pass first_name and last_name; address searches pass city, street, houseNumber and an
 * optional position. ids reads the adapter in order, whose items are either SearchResult wrappers
 * or plain Policeman objects, so one assertion form serves both kinds of search.
 */
package com.evririo.android.mk.ui.details;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.details.PoliceManSearchResultFragment.SearchResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PoliceManSearchResultFragmentTest {

  private SearchPolicemanActivity activity;

  @Before public void storeDataAndOpenHost() throws Exception {
    SampleData.storeStations();
    SampleData.storePolicemen();
    // The host activity is built only after the data is stored.
    activity = Robolectric.buildActivity(SearchPolicemanActivity.class).setup().get();
  }

  @Test public void nameListsOfficersByNamePrefixAndTapShowsDetails() {
    // The prefix "An" finds Anna with an empty last name, so an empty part does not filter.
    PoliceManSearchResultFragment results = show(PoliceManSearchResultFragment_.builder()
        .arg("first_name", "An").arg("last_name", "").build());
    assertEquals(asList(5001L), ids(results));
    assertEquals(asList(5003L), ids(show(PoliceManSearchResultFragment_.builder()
        .arg("first_name", "").arg("last_name", "Wiś").build())));
    // Lower-case input still finds the officer, so matching ignores case.
    assertEquals(asList(5004L), ids(show(PoliceManSearchResultFragment_.builder()
        .arg("first_name", "tomasz").arg("last_name", "wójcik").build())));
    // One officer's first name with another's last name finds nobody, so both parts must match the
    // same officer.
    assertEquals(emptyList(), ids(show(PoliceManSearchResultFragment_.builder()
        .arg("first_name", "Tomasz").arg("last_name", "Nowak").build())));

    results = show(PoliceManSearchResultFragment_.builder()
        .arg("first_name", "An").arg("last_name", "").build());
    // Taps the first row; the handler swaps the list for the details fragment in the same
    // container.
    results.getListView().performItemClick(null, 0, 0);
    ShadowLooper.idleMainLooper();
    Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.search_container);
    assertTrue(shown instanceof PolicemanDetailsFragment);
    assertEquals(5001L, shown.getArguments().getLong("policeman_id"));
    // The details also get the officer's station id, 102 for Anna Nowak.
    assertEquals(102L, shown.getArguments().getLong("policeStationIdKey"));
    assertTrue(((TextView) shown.getView().findViewById(R.id.policeman_name)).getText()
        .toString().endsWith("Anna Nowak"));
  }

  @Test public void addressListsOfficersWhoseDistrictsMatch() {
    // House 8 falls in one of Nowak's districts and 27 does not; letter numbers such as c can
    // match too, while g does not.
    assertEquals(asList(5001L), ids(address("Warszawa", "Świętokrzyska", "8", null)));
    assertEquals(asList(5002L), ids(address("Warszawa", "Marszałkowska", "11", null)));
    assertEquals(asList(5002L), ids(address("Warszawa", "Hoża", "c", null)));
    assertEquals(emptyList(), ids(address("Warszawa", "Hoża", "g", null)));
    assertEquals(emptyList(), ids(address("Warszawa", "Świętokrzyska", "27", null)));
    assertEquals(asList(5005L), ids(address("Zielonki", "Polna", "3", null)));
    // digits in the city are dropped; a position orders the results by the unit's distance
    assertEquals(asList(5004L, 5004L), ids(address("Kraków 2", "", "", null)));
    // With every text empty and a position given, all eight matches are listed, nearest unit
    // first; only the first three are checked.
    List<Long> near = ids(address("", "", "", new LatLng(50.1184, 19.9237))); // at Zielonki
    assertEquals(asList(5005L, 5004L, 5004L), near.subList(0, 3));
    assertEquals(8, near.size());
    // Nothing matches Hoża c in Kraków, so the empty view shows.
    assertEquals(View.VISIBLE, address("Kraków", "Hoża", "c", null).getView()
        .findViewById(R.id.internalEmpty).getVisibility());
  }

  private PoliceManSearchResultFragment address(String city, String street, String number,
      LatLng position) {
    Bundle args = new Bundle();
    args.putString("city", city);
    args.putString("street", street);
    args.putString("houseNumber", number);
    // putParcelable accepts null, so the text-only searches pass no position.
    args.putParcelable("position", position);
    return show(PoliceManSearchResultFragment_.builder().arg(args).build());
  }

  private PoliceManSearchResultFragment show(PoliceManSearchResultFragment fragment) {
    activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.search_container, fragment).commitNow();
    return fragment;
  }

  /** Officer ids in list order. */
  private static List<Long> ids(PoliceManSearchResultFragment fragment) {
    List<Long> ids = new ArrayList<>();
    ListAdapter adapter = fragment.getListAdapter();
    // A null adapter, when none was set, gives an empty list instead of failing.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      ids.add(item instanceof SearchResult ? ((SearchResult) item).policeman.getDzielnicowyId()
          : ((Policeman) item).getDzielnicowyId());
    }
    return ids;
  }
}

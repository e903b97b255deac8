/*
 * Exercises the officers list of station 102 as it appears inside the station details screen,
 * under Robolectric. Each test first stores the sample stations and officers. It then opens the
 * details activity for station 102, taps its call option, drains the main looper and keeps the
 * resulting ListView. The shared open, menuOption, shown and closeOpened helpers come from
 * PoliceStationDetailsActivityTest. Searches type into the search panel, then poll the adapter
 * until it lists the expected officer ids in order.
 */
package com.evririo.android.mk.ui.details;

import static com.evririo.android.mk.ui.details.PoliceStationDetailsActivityTest.menuOption;
import static com.evririo.android.mk.ui.details.PoliceStationDetailsActivityTest.open;
import static com.evririo.android.mk.ui.details.PoliceStationDetailsActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.DownloadPolicemansService;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SampleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PolicemanListFragmentTest {

  private PoliceStationDetailsActivity details;
  private ListView list;

  @Before public void openOfficersOfStation102() throws Exception {
    PoliceStationDetailsActivityTest.withoutRemoteImages();
    // A static field, so it is set here before every test rather than keeping whatever an earlier
    // test left in it.
    DownloadPolicemansService.isWorking = false;
    SampleData.storeStations();
    SampleData.storePolicemen();
    details = open(102, null);
    menuOption(details, R.id.option_call).performClick();
    // Runs the work the click queued on the main thread, so the list view exists and is filled
    // before it is looked up.
    ShadowLooper.idleMainLooper();
    list = (ListView) details.findViewById(android.R.id.list);
  }

  @After public void close() {
    PoliceStationDetailsActivityTest.closeOpened();
  }

  /**
   * Ids come out in adapter order, and callers compare them with List.equals, so order counts as
   * much as membership.
   */
  private List<Long> shownIds() {
    List<Long> ids = new ArrayList<>();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      ids.add(((Policeman) adapter.getItem(i)).getDzielnicowyId());
    }
    return ids;
  }

  /** Types into the search field and waits (at most 10 s) until the list shows the expected ids. */
  private void search(String text, List<Long> expected) throws InterruptedException {
    ((TextView) details.findViewById(R.id.search_panel)).setText(text);
    // Advances the looper half a second so delayed work can run. The loop then polls up to 500
    // times with 20 ms real sleeps, about 10 s, for results that arrive off the main thread.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    for (int i = 0; i < 500 && !shownIds().equals(expected); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The query text is the assertion message, so a timeout reports which search failed.
    assertEquals(text, expected, shownIds());
  }

  @Test public void searchByNameOrStreetNoMatchShowsEmptyTextAndCancelGoesBack() throws Exception {
    // Unfiltered, both officers of station 102 are listed, 5001 before 5002.
    assertEquals(Arrays.<Long>asList(5001L, 5002L), shownIds());
    TextView empty = (TextView) details.findViewById(R.id.internalEmpty);

    search("nowak", Arrays.<Long>asList(5001L));
    // Upper case "HOZA" still finds 5002, whose district street is Hoża, so matching ignores case
    // and the Polish "ż".
    search("HOZA", Arrays.<Long>asList(5002L));
    // An empty expectation makes the loop wait until no row is left.
    search("Grodzka", Arrays.<Long>asList());
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals(details.getString(R.string.no_results_policeman_list), empty.getText().toString());
    // A street match brings a row back and hides the empty text again.
    search("Marszałkowska", Arrays.<Long>asList(5002L));
    assertEquals(View.GONE, empty.getVisibility());

    // Cancel leaves the search list; once the looper runs, the details fragment and its top menu
    // are back.
    details.findViewById(R.id.cancel).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shown(details) instanceof PoliceStationDetailsFragment);
    assertEquals(View.VISIBLE, details.findViewById(R.id.topMenu).getVisibility());
  }

  @Test public void tapOpensTheOfficer() {
    // Position 1 is the second row, officer 5002. The started intent carries the same extra keys
    // the officer screen is opened with.
    shadowOf(list).performItemClick(1);
    Intent started = shadowOf(details).getNextStartedActivity();
    assertEquals(SearchPolicemanActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(102L, started.getLongExtra("policeStationIdKey", -1));
    assertEquals(5002L, started.getLongExtra("policeman_id", -1));
  }
}

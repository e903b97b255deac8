/*
 * Robolectric tests of MainActivity: bottom menu and pager staying in step, the filter popup
 * buttons and how they are blocked during the first officers download, the two-step back key, and
 * a station details result turning the pager to the map. The download state lives in static fields
 * shared across tests, so it is reset before and after each test.
 */
package com.evririo.android.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.model.DownloadPolicemansService;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.menu.MenuActivity;
import com.evririo.android.mk.widgets.MainAwarePager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Index i is pager page i: list 0, maps 1, favourites 2, search 3.
   */
  private static final int[] OPTIONS =
      {R.id.option_list, R.id.option_maps, R.id.option_favourites, R.id.option_search};

  /**
   * Running both before and after keeps a failed test's static values from reaching the next test.
   */
  @Before @After public void resetDownloadState() {
    DownloadPolicemansService.isWorking = false;
    LocationDAO.savedCount = 0;
    LocationDAO.totalCount = 0;
  }

  @Test public void bottomMenuAndPagerKeepInStep() {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    ViewPager pager = main.findViewById(R.id.pager);
    View menu = main.findViewById(R.id.menu);
    // The menu is opaque white over the list pages and see-through over map and search.
    int[] backgrounds = {0xFFFFFFFF, 0, 0xFFFFFFFF, 0};
    // Clicks reach every page and finish on page 0; each click must move the pager and set the
    // menu color for that page.
    for (int page : new int[] {1, 2, 3, 0}) {
      main.findViewById(OPTIONS[page]).performClick();
      assertEquals(page, pager.getCurrentItem());
      // The cast assumes the menu background is always a plain ColorDrawable.
      assertEquals(backgrounds[page], ((ColorDrawable) menu.getBackground()).getColor());
    }
    // The reverse direction: moving the pager directly must select exactly the matching option.
    for (int page : new int[] {3, 1, 2, 0}) {
      pager.setCurrentItem(page);
      for (int option = 0; option < 4; option++) {
        assertEquals(option == page, main.findViewById(OPTIONS[option]).isSelected());
      }
    }
  }

  @Test public void filterButtonsHideThePopupAndAreBlockedWhileTheFirstDownloadRuns() {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    final List<String> calls = new ArrayList<>();
    MainActivity.FilterCallback callback = new MainActivity.FilterCallback() {
      @Override public void searchUnits() { calls.add("units"); }
      @Override public void byName() { calls.add("name"); }
      @Override public void byAddress() { calls.add("address"); }
    };
    // Three popup buttons, then three floating ones, in the same search order, so each pair must
    // call the same callback method.
    int[] buttons = {R.id.search_units, R.id.search_policemans, R.id.search_by_address,
        R.id.floatingActionButton, R.id.search_policemans_fab, R.id.search_by_address_fab};
    View popup = main.findViewById(R.id.filter_popup);
    for (int button : buttons) {
      // Shown again before each click, because every click hides the popup.
      main.showFilter(callback);
      assertEquals(View.VISIBLE, popup.getVisibility());
      main.findViewById(button).performClick();
      assertEquals(View.GONE, popup.getVisibility());
    }
    assertEquals(Arrays.asList("units", "name", "address", "units", "name", "address"), calls);

    // The first officers download runs: the officer searches only show the loading notice.
    calls.clear();
    DownloadPolicemansService.isWorking = true;
    LocationDAO.savedCount = 250;
    // 250 of 1000 saved gives the 25% the toast text is checked for below.
    LocationDAO.totalCount = 1000;
    for (int button : buttons) {
      main.showFilter(callback);
      main.findViewById(button).performClick();
      assertEquals(View.GONE, popup.getVisibility());
    }
    // Only the two unit buttons pass through; the four officer buttons are blocked while isWorking
    // is true.
    assertEquals(Arrays.asList("units", "units"), calls);
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Proszę czekać 25%"));

    // Once a download has stored its date, a later download blocks nothing.
    main.getSharedPreferences("date_check", Context.MODE_PRIVATE).edit().putString("p", "x").commit();
    // The reset ensures a toast seen below would come from this showInfo call.
    ShadowToast.reset();
    assertFalse(MainActivity.showInfo(main));
    assertNull(ShadowToast.getLatestToast());
  }

  @Test public void backClosesThePopupFirstThenOpensTheMenu() {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    // A null callback is enough, as no popup button is clicked.
    main.showFilter(null);
    main.onBackPressed();
    assertEquals(View.GONE, main.findViewById(R.id.filter_popup).getVisibility());
    assertFalse(main.isFinishing());
    // With the popup already hidden, the second back starts MenuActivity and finishes the main
    // screen.
    main.onBackPressed();
    assertEquals(MenuActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertTrue(main.isFinishing());
  }

  @Test public void detailsResultTurnsToTheMapWithThatStationChosen() throws Exception {
    SampleData.storeStations();
    // Granted before setup so the activity sees the location permission from its first start.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    // Runs posted work such as loading the stored stations into the list.
    ShadowLooper.idleMainLooper();

    // Tap the Kraków Krowodrza station in the list, as the user reaches the details screen.
    ListView list = main.findViewById(android.R.id.list);
    // Scans the list for the entry with location id 202.
    int position = 0;
    while (((PoliceStationTO) list.getAdapter().getItem(position)).getLocationId() != 202) {
      position++;
    }
    // performItemClick accepts a null view; position is the found index and the row id is 0.
    list.performItemClick(null, position, 0);
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(PoliceStationDetailsActivity.class.getName(), details.getComponent().getClassName());

    // The details screen returns the station id when its map image is tapped.
    shadowOf(main).receiveResult(details, Activity.RESULT_OK,
        new Intent().putExtra("policeDetailsMarker", 202L));
    // receiveResult delivers the result to the activity, and idling runs whatever that result
    // posts.
    ShadowLooper.idleMainLooper();

    MainAwarePager pager = main.findViewById(R.id.pager);
    // Page 1 is the map, and its bottom option must be selected with it.
    assertEquals(1, pager.getCurrentItem());
    assertTrue(main.findViewById(R.id.option_maps).isSelected());
    Fragment map = pager.getMapFragment(main.getSupportFragmentManager());
    assertEquals("Komisariat Policji Kraków Krowodrza",
        ((TextView) map.getView().findViewById(R.id.police_station_name)).getText().toString());
    // The child fragment tagged "POLICE_MENU" exists only once the station has been chosen on the
    // map.
    assertNotNull(map.getChildFragmentManager().findFragmentByTag("POLICE_MENU"));
  }
}

/*
 * Checks the map page of MainActivity under Robolectric, with the six sample stations stored.
 * openMapPage opens MainActivity on page 1 and takes the MapFragment from the pager. Inside it is
 * the map view, whose children are the station markers and, after a tap, the info window. Tests
 * find markers by their content description and read the info window. They check that the info
 * option of the POLICE_MENU child fragment, or the window itself, starts
 * PoliceStationDetailsActivity with the station id, and that a tap on the map removes the menu.
 */
package com.evririo.android.mk.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.PoliceStationDetailsFragment;
import com.evririo.android.mk.widgets.MainAwarePager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

  private static final String KROWODRZA = "Komisariat Policji Kraków Krowodrza";

  private MainActivity main;
  private MapFragment fragment;
  private GoogleMap map;

  private void openMapPage() throws Exception {
    SampleData.storeStations();
    // Page 1 is the map page, the one the menu's map button sends.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra(MainActivity.POSITION_EXTRA, 1);
    main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // Drains queued main-thread work so the markers exist before they are counted.
    ShadowLooper.idleMainLooper();
    fragment = ((MainAwarePager) main.findViewById(R.id.pager))
        .getMapFragment(main.getSupportFragmentManager());
    // The map is the first child of the R.id.map container, and its own children are read as
    // markers.
    map = (GoogleMap) ((ViewGroup) fragment.getView().findViewById(R.id.map)).getChildAt(0);
  }

  private View marker(String title) {
    for (int i = 0; i < map.getChildCount(); i++) {
      View child = map.getChildAt(i);
      // A marker is an ImageView whose content description is the station title; any other child,
      // such as the info window, is skipped.
      if (child instanceof ImageView && title.equals(child.getContentDescription())) {
        return child;
      }
    }
    // Fails the test rather than returning null.
    throw new AssertionError("no marker " + title);
  }

  private String text(int id) {
    return ((TextView) map.findViewById(id)).getText().toString();
  }

  private long startedDetailsId() {
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(PoliceStationDetailsActivity.class.getName(), details.getComponent().getClassName());
    // Returns -1 if the details intent lacks the id.
    return details.getLongExtra(PoliceStationDetailsFragment.POLICE_STATION_ID_KEY, -1);
  }

  @Test public void markerTapShowsWindowAndMenuWhoseInfoOpensDetailsAndMapTapHidesIt()
      throws Exception {
    openMapPage();
    Set<CharSequence> titles = new HashSet<>();
    for (int i = 0; i < map.getChildCount(); i++) {
      titles.add(map.getChildAt(i).getContentDescription());
    }
    assertEquals(new HashSet<CharSequence>(Arrays.asList("Komenda Rejonowa Policji Warszawa I",
        "Komisariat Policji Warszawa Śródmieście Północ", "Komisariat Policji Warszawa Powiśle",
        "Komenda Miejska Policji w Krakowie", KROWODRZA, "Komisariat Policji w Zielonkach")),
        titles);
    // Six children, all of them markers: before a tap there is no info window on the map.
    assertEquals(6, map.getChildCount());

    marker(KROWODRZA).performClick();
    ShadowLooper.idleMainLooper();
    // The window shows the tapped station's name, street, and postcode with city.
    assertEquals(KROWODRZA, text(R.id.police_station_name));
    assertEquals("ul. Królewska 12", text(R.id.police_station_street));
    assertEquals("30-054 Kraków", text(R.id.police_station_postcode_and_city));
    MapMenuFragment menu =
        (MapMenuFragment) fragment.getChildFragmentManager().findFragmentByTag("POLICE_MENU");
    // Tapping a marker also adds the menu fragment under the tag "POLICE_MENU".
    assertNotNull(menu);

    menu.getView().findViewById(R.id.option_info).performClick();
    // Krowodrza is station 202.
    assertEquals(202L, startedDetailsId());

    // A tap on the map itself closes the menu.
    map.performClick();
    ShadowLooper.idleMainLooper();
    assertNull(fragment.getChildFragmentManager().findFragmentByTag("POLICE_MENU"));
  }

  @Test public void infoWindowTapOpensDetails() throws Exception {
    openMapPage();
    marker("Komisariat Policji w Zielonkach").performClick();
    View window = map.findViewById(R.id.police_station_name);
    // Climbs from the name view to the map's direct child, the info window's root, which is the
    // view then clicked.
    while (window.getParent() != map) {
      window = (View) window.getParent();
    }
    window.performClick();
    // Zielonki is station 203.
    assertEquals(203L, startedDetailsId());
  }
}

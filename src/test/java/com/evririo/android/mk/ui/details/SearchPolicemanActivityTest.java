/*
 * Checks the single-officer screen and its favourite star under Robolectric. Tests store the
 * sample data, open SearchPolicemanActivity with station and officer id extras, and read the name,
 * the station name and the districts RecyclerView. Every controller built is kept in opened so the
 * teardown can pause, stop and destroy it. One test keeps MainActivity alive on its favourites
 * page beside the officer screen to see the star's effect there. The other edits an officer's
 * districts in a Realm transaction to show how rows are grouped by city.
 */
package com.evririo.android.mk.ui.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.District;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.widgets.MainMenuView;

import io.realm.Realm;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchPolicemanActivityTest {

  /**
   * Holds each activity controller a test builds, MainActivity included, so close() can tear all
   * of them down.
   */
  private final List<ActivityController<?>> opened = new ArrayList<>();

  @Before public void storeSampleData() throws Exception {
    SampleData.storeStations();
    SampleData.storePolicemen();
  }

  @After public void close() {
    for (ActivityController<?> controller : opened) {
      controller.pause().stop().destroy();
    }
  }

  /** Opened with the extras the officer list and the favourites page send. */
  private SearchPolicemanActivity open(long stationId, long officerId) {
    // The keys match those the officer list and the favourites page put on the intents they start.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPolicemanActivity.class)
        .putExtra("policeStationIdKey", stationId).putExtra("policeman_id", officerId);
    ActivityController<SearchPolicemanActivity> controller =
        Robolectric.buildActivity(SearchPolicemanActivity.class, intent).setup();
    opened.add(controller);
    // Drains queued main-thread work so the views are filled before they are read.
    ShadowLooper.idleMainLooper();
    return controller.get();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The rows of the districts list: "# city" or the street text. */
  private static List<String> districtRows(Activity activity) {
    RecyclerView districts = (RecyclerView) activity.findViewById(R.id.policeman_districts);
    List<String> rows = new ArrayList<>();
    // Only rows attached as children of the RecyclerView are read, in display order.
    for (int i = 0; i < districts.getChildCount(); i++) {
      View row = districts.getChildAt(i);
      TextView city = (TextView) row.findViewById(R.id.city);
      // A row with a city view is a city header and is written as "# city"; any other row must
      // have a street view.
      rows.add(city != null ? "# " + city.getText() : ((TextView) row.findViewById(R.id.street)).getText().toString());
    }
    return rows;
  }

  private static int favouriteOfficersListed(ActivityController<MainActivity> main) {
    // Pausing and resuming MainActivity lets its favourites page reload before the count is taken.
    main.pause().resume();
    return ((ListView) main.get().findViewById(R.id.policemen_list)).getAdapter().getCount();
  }

  @Test public void showsOfficerAndStarMakesHimAFavouriteListedOnFavouritesPage() {
    // MainActivity is opened on the favourites page and kept running, so the same page is checked
    // after each star tap.
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
            .putExtra(MainActivity.POSITION_EXTRA, MainMenuView.MenuItems.FAVOURITES.position))
        .setup();
    opened.add(main);

    SearchPolicemanActivity officer = open(102, 5001);
    assertEquals("aspirant Anna Nowak", text(officer, R.id.policeman_name));
    assertEquals("Komisariat Policji Warszawa Śródmieście Północ",
        text(officer, R.id.police_station_name));
    // The city header comes before its streets. The "(nr nieparzyste)" and "(nr parzyste)"
    // suffixes follow each district's odd or even numbering.
    assertEquals(Arrays.asList("# Warszawa", "Świętokrzyska 1-25 (nr nieparzyste)",
        "Świętokrzyska 2-30 (nr parzyste)"), districtRows(officer));

    // The first tap makes 5001 a favourite, so the page lists exactly that officer. The second tap
    // below clears it and the list is empty again.
    officer.findViewById(R.id.favourite_button).performClick();
    assertEquals(1, favouriteOfficersListed(main));
    Policeman listed = (Policeman) ((ListView) main.get().findViewById(R.id.policemen_list))
        .getAdapter().getItem(0);
    assertEquals(5001L, listed.getDzielnicowyId());

    officer.findViewById(R.id.favourite_button).performClick();
    assertEquals(0, favouriteOfficersListed(main));
  }

  @Test public void districtsGroupByCityInFirstSeenOrderCityStandsForMissingStreet() {
    final Policeman kowalski =
        PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(102, 5002);
    // Realm requires managed objects to be changed inside a write transaction, so both edits
    // happen here.
    LocationDAO.getInstance().executeTransaction(new Realm.Transaction() {
      @Override public void execute(Realm realm) {
        // Moves 5002's first district, Marszałkowska, from Warszawa to Piaseczno.
        kowalski.getDistricts().get(0).setCity("Piaseczno");
        District pulawska = new District();
        pulawska.setDistrictId(99001);
        pulawska.setStreetName("Puławska");
        pulawska.setStreetFrom("1");
        pulawska.setCity("Piaseczno");
        pulawska.setStreetType("odd");
        // copyToRealmOrUpdate stores the new district under id 99001 and returns managed copies.
        // Those copies are appended to the officer's list, after the Warszawa district.
        kowalski.getDistricts().addAll(realm.copyToRealmOrUpdate(Arrays.asList(pulawska)));
      }
    });
    // The districts are now Marszałkowska and Puławska in Piaseczno and Hoża in Warszawa.
    // Piaseczno comes first because the first district is in it, so Puławska, appended last, still
    // lands before Hoża. Puławska has only a start number and type "odd", so it shows as "Puławska
    // 1 (nr nieparzyste)".
    assertEquals(Arrays.asList("# Piaseczno", "Marszałkowska 2a-20b",
        "Puławska 1 (nr nieparzyste)", "# Warszawa", "Hoża A-F"),
        districtRows(open(102, 5002)));

    // Officer 5005 of station 203 has a district with no street, and its city stands in the street
    // row.
    assertEquals(Arrays.asList("# Zielonki", "Zielonki"), districtRows(open(203, 5005)));
  }
}

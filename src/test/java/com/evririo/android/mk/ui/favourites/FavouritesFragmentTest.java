/*
 * Follows the favourites page from the main menu to the screens its rows open, under Robolectric.
 * The test stores sample stations and officers, then marks station 202 and officer 5003 of station
 * 101 as favourites in one Realm transaction. It starts MainActivity from the intent the menu's
 * favourites button produced. It checks that the units list and the officers list swap visibility
 * when their buttons are clicked, that each list holds its one favourite, and which intent a row
 * tap starts.
 */
package com.evririo.android.mk.ui.favourites;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.SampleData;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.SearchPolicemanActivity;
import com.evririo.android.mk.ui.menu.MenuActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

  /**
   * Set only by the test, so close() checks it for null before tearing it down.
   */
  private ActivityController<MainActivity> main;

  @After public void close() {
    if (main != null) {
      main.pause().stop().destroy();
    }
  }

  private static String rowName(ListView list, int position) {
    // Builds a fresh row from the adapter with no view to recycle, so the text can be read before
    // the ListView lays out its children. Both lists use a police_station_name view for the row
    // title.
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView) row.findViewById(R.id.police_station_name)).getText().toString();
  }

  @Test public void listsFavouriteStationsTogglesToOfficersAndTapsOpenDetails() throws Exception {
    SampleData.storeStations();
    SampleData.storePolicemen();
    // Changes to managed Realm objects must run in a write transaction; both flags are set in the
    // same one.
    LocationDAO.getInstance().executeTransaction(new Realm.Transaction() {
      @Override public void execute(Realm realm) {
        LocationDAO.getInstance().selectLocationByIdAsync(202).setIsFavourite(true);
        PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(101, 5003)
            .setFavourite(true);
      }
    });

    // Granted before the menu starts, so the menu asks for no permission.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
    menu.findViewById(R.id.menu_favourites_button).performClick();
    // MainActivity is built from the intent the menu started, so the page extra the menu sends is
    // what selects the favourites page.
    main = Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity())
        .setup();
    MainActivity activity = main.get();

    ListView units = (ListView) activity.findViewById(R.id.units_list);
    ListView officers = (ListView) activity.findViewById(R.id.policemen_list);
    assertEquals(View.VISIBLE, units.getVisibility());
    // Only the one favourite station, 202, is listed.
    assertEquals(1, units.getAdapter().getCount());
    assertEquals("Komisariat Policji Kraków Krowodrza", rowName(units, 0));

    View unitsButton = activity.findViewById(R.id.units_button);
    View officersButton = activity.findViewById(R.id.policemen_button);
    officersButton.performClick();
    assertEquals(View.GONE, units.getVisibility());
    assertEquals(View.VISIBLE, officers.getVisibility());
    assertEquals(1, officers.getAdapter().getCount());
    assertEquals("aspirant sztabowy Katarzyna Wiśniewska", rowName(officers, 0));
    // The button of the list on view becomes unclickable, while the other one stays clickable.
    assertFalse(officersButton.isClickable());
    assertTrue(unitsButton.isClickable());

    shadowOf(officers).performItemClick(0);
    // An officer row starts SearchPolicemanActivity with station 101 and officer 5003 as extras.
    Intent officer = shadowOf(activity).getNextStartedActivity();
    assertEquals(SearchPolicemanActivity.class.getName(), officer.getComponent().getClassName());
    assertEquals(101L, officer.getLongExtra("policeStationIdKey", -1));
    assertEquals(5003L, officer.getLongExtra("policeman_id", -1));

    // Switching back shows the units list again and hides the officers list.
    unitsButton.performClick();
    assertEquals(View.VISIBLE, units.getVisibility());
    assertEquals(View.GONE, officers.getVisibility());
    shadowOf(units).performItemClick(0);
    // A station row is started for a result, with MainActivity's details request code and station
    // id 202.
    IntentForResult station = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST, station.requestCode);
    assertEquals(PoliceStationDetailsActivity.class.getName(),
        station.intent.getComponent().getClassName());
    assertEquals(202L, station.intent.getLongExtra("policeStationIdKey", -1));
  }
}

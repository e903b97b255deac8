/*
 * Drives the station list page of MainActivity against a local DataServer serving copies of the
 * sample units.json and policemen.json from a temporary folder. The tests check that the list
 * loads and sorts by distance or by favourites. They check that the Last-Modified value of
 * units.json is stored under key "d" of the "date_check" preferences once a download is saved. A
 * refresh with an unchanged date must download nothing and a changed one must download again. An
 * offline start shows only stored stations with coordinates, and a failed save stores no date.
 * Background work is awaited by polling, which also drains the main looper.
 */
package com.evririo.android.mk.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.model.DownloadPolicemansService_;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.SampleData;
import com.google.gson.Gson;

import dataserver.DataServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PoliceStationListFragmentTest {

  /**
   * Station 201's name in the sample units; rewrite() renames it, so the stored name shows whether
   * a new download was saved.
   */
  private static final String KMP = "Komenda Miejska Policji w Krakowie";

  /**
   * Each test gets a new folder, so rewrite() never alters the shared sample files.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private DataServer server;
  private File units;

  @Before public void setUp() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    File dir = tmp.newFolder("data");
    for (String name : new String[] {"units.json", "policemen.json"}) {
      Files.copy(new File(SampleData.DIR, name).toPath(), new File(dir, name).toPath());
    }
    units = new File(dir, "units.json");
    // A whole number of seconds, matching the one-second precision of the HTTP date that
    // lastModified() builds.
    units.setLastModified(1_700_000_000_000L);
  }

  @After public void tearDown() throws Exception {
    // server stays null in the offline test, which starts none.
    if (server != null) server.stop();
  }

  @Test public void firstStartShowsServedStationsByDistanceAndUnchangedDateDownloadsNothing()
      throws Exception {
    android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(50.0614); // Kraków, Rynek Główny
    here.setLongitude(19.9366);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    server = DataServer.startForApp(units.getParentFile());

    // Building the activity starts the first load; await then waits up to 10 s for the date to be
    // saved.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SharedPreferences dates = app.getSharedPreferences("date_check", Context.MODE_PRIVATE);
    await(() -> dates.contains("d"));

    // The stored date equals the units file's modification time in HTTP-date form.
    assertEquals(lastModified(units), dates.getString("d", null));
    ListView list = activity.findViewById(android.R.id.list);
    // Six stations, nearest the Rynek Główny first: 202, then 201, then 203.
    assertEquals(6, list.getAdapter().getCount());
    assertEquals(202L, ((PoliceStationTO) list.getAdapter().getItem(0)).getLocationId());
    assertEquals(201L, ((PoliceStationTO) list.getAdapter().getItem(1)).getLocationId());
    assertEquals(203L, ((PoliceStationTO) list.getAdapter().getItem(2)).getLocationId());
    // The load starts DownloadPolicemansService_ with its download action exactly once; peek
    // returning null shows no second start is queued.
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(DownloadPolicemansService_.class.getName(), service.getComponent().getClassName());
    assertEquals(DownloadPolicemansService_.ACTION_DOWNLOAD_POLICEMANS, service.getAction());
    assertNull(shadowOf(app).peekNextStartedService());

    // New content, same Last-Modified: a pull to refresh must not download it.
    rewrite(units, units.lastModified());
    // onRefresh is called directly, standing in for the pull-to-refresh gesture.
    listFragment(activity).onRefresh();
    // The new service start marks the end of the refresh. The count and the stored name then show
    // the changed body was not saved.
    await(() -> shadowOf(app).peekNextStartedService() != null);
    assertEquals(6, list.getAdapter().getCount());
    assertEquals(KMP, LocationDAO.getInstance().selectLocationByIdAsync(201).getName());
  }

  @Test public void changedDateDownloadsAgainAndKeepsFavouriteFirstWithoutPosition()
      throws Exception {
    // No location is simulated, so the list cannot be ordered by distance.
    server = DataServer.startForApp(units.getParentFile());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SharedPreferences dates = app.getSharedPreferences("date_check", Context.MODE_PRIVATE);
    await(() -> dates.contains("d"));
    final Location zielonki = LocationDAO.getInstance().selectLocationByIdAsync(203);
    // Marks Zielonki (203) as favourite after the first load, so the next download must keep the
    // flag.
    LocationDAO.getInstance().executeTransaction(realm -> zielonki.setIsFavourite(true));

    // One minute later than before, which formats to a different Last-Modified string.
    rewrite(units, units.lastModified() + 60_000);
    listFragment(activity).onRefresh();
    // Read after rewrite(), so it holds the new date the refresh must store.
    String changed = lastModified(units);
    await(() -> changed.equals(dates.getString("d", null)));

    // The renamed station shows the new body was saved.
    assertEquals(KMP + " (nowa)", LocationDAO.getInstance().selectLocationByIdAsync(201).getName());
    assertTrue(LocationDAO.getInstance().selectLocationByIdAsync(203).isFavourite());
    ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
    List<Long> ids = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      ids.add(((PoliceStationTO) adapter.getItem(i)).getLocationId());
    }
    assertEquals(6, ids.size());
    // With no position, the favourite 203 comes first.
    assertEquals(Long.valueOf(203), ids.get(0));
  }

  @Test public void offlineStartShowsStoredStationsThatHaveCoordinates() throws Exception {
    SampleData.storeStations();
    // Gson fills only the two given fields, leaving the station without coordinates.
    Location noCoordinates = new Gson().fromJson("{\"kid\": 301, \"kn\": \"Posterunek\"}", Location.class);
    // waitForCompletion blocks until the save has finished, so the activity finds seven stored
    // stations.
    LocationDAO.getInstance().saveAllPoliceStations(Collections.singletonList(noCoordinates))
        .waitForCompletion();
    android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
    // A location whose latitude and longitude are never set.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    // No network, so no request is left retrying against the next test's server.
    ConnectivityManager connectivity =
        (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // Six of the seven stored stations are listed; 301, lacking coordinates, is left out.
    assertEquals(6, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
  }

  @Test public void failedSaveStoresNoDateSoTheNextRefreshDownloadsAgain() throws Exception {
    File blocked = new File(app.getFilesDir(), "default.realm.tmp");
    // mkdirs returns true only when it creates the directory, so the assertion also checks that
    // nothing was there before.
    assertTrue(blocked.mkdirs()); // the database file cannot be written
    server = DataServer.startForApp(units.getParentFile());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A started service marks the end of the first load; by then no date may have been stored.
    await(() -> shadowOf(app).peekNextStartedService() != null);
    SharedPreferences dates = app.getSharedPreferences("date_check", Context.MODE_PRIVATE);
    assertFalse(dates.contains("d"));

    // Removing the directory lets the next save succeed. With no date stored, the refresh
    // downloads again and records one.
    assertTrue(blocked.delete());
    listFragment(activity).onRefresh();
    await(() -> dates.contains("d"));
  }

  private static PoliceStationListFragment listFragment(MainActivity activity) {
    // Walks the activity's support fragments and returns the first PoliceStationListFragment.
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof PoliceStationListFragment) return (PoliceStationListFragment) fragment;
    }
    fail("no station list page");
    // fail throws, so this line only satisfies the compiler.
    return null;
  }

  /** Renames station 201 in the served document and gives the file the modification time. */
  private static void rewrite(File file, long mtime) throws Exception {
    // Reads and writes as UTF-8 so the Polish characters in the document survive.
    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // String.replace changes every occurrence of the name.
    Files.write(file.toPath(),
        json.replace(KMP, KMP + " (nowa)").getBytes(StandardCharsets.UTF_8));
    // The write has just set the file's time to now, so the chosen time must be set afterwards.
    // setLastModified returns false when it fails.
    assertTrue(file.setLastModified(mtime));
  }

  private static String lastModified(File file) {
    // HTTP-date form, with English day and month names and GMT, so it can be compared with the
    // stored Last-Modified text.
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(new Date(file.lastModified()));
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Up to 200 rounds of 50 ms, about 10 s, draining the main looper each round so posted results
    // are delivered.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    // One more drain after the condition holds applies any UI updates posted with the result
    // before the assertions.
    ShadowLooper.idleMainLooper();
    assertTrue("condition not met within 10 s", condition.getAsBoolean());
  }
}

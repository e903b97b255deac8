/*
 * Tests the police station details screen, opened through PoliceStationDetailsActivity.newIntent
 * with a station id and an optional user position after the sample stations and officers are
 * stored. Every opened controller is recorded and torn down after each test; the helpers are
 * static and package-visible. Taps are judged by the ACTION_VIEW intents they start, by the
 * fragment shown in container, by the title and by toasts. DownloadPolicemansService.isWorking is
 * a static flag that the tests set and always reset.
 */
package com.evririo.android.mk.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.DownloadPolicemansService;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.SampleData;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoliceStationDetailsActivityTest {

  /**
   * Static, so it outlives a test; close empties it through closeOpened after each one.
   */
  static final List<ActivityController<?>> opened = new ArrayList<>();

  /** The station map image is a remote static map: tests must not reach for it. */
  static void withoutRemoteImages() throws Exception {
    // Replaces Picasso's private static singleton by reflection, so the shared instance becomes
    // one whose downloader throws on every load.
    Field singleton = Picasso.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication())
        .downloader(new Downloader() {
          @Override public Response load(Uri uri, int networkPolicy) throws IOException {
            // Failing with IOException turns each image load into an ordinary load error.
            throw new IOException("no remote images in tests");
          }

          @Override public void shutdown() {
          }
        }).build());
  }

  static PoliceStationDetailsActivity open(long stationId, LatLng position) {
    // setup takes the activity through create, start and resume with the given intent.
    ActivityController<PoliceStationDetailsActivity> controller = Robolectric.buildActivity(
        PoliceStationDetailsActivity.class,
        PoliceStationDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), stationId,
            position)).setup();
    opened.add(controller);
    // Two seconds of main-looper time let delayed work started on open run before the test looks
    // at the screen.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    return controller.get();
  }

  static void closeOpened() {
    for (ActivityController<?> controller : opened) {
      // Each controller goes through pause, stop and destroy in that order.
      controller.pause().stop().destroy();
    }
    opened.clear();
  }

  static View menuOption(Activity activity, int id) {
    // option_call exists both inside menu and elsewhere on the screen: the one found directly
    // dials the station, while the one in menu opens its officers.
    return activity.findViewById(R.id.menu).findViewById(id);
  }

  static Fragment shown(PoliceStationDetailsActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String nextUrl(Activity activity) {
    // Takes the next started intent off the shadow's queue, so each call matches one tap.
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    return view.getDataString();
  }

  private static void goOffline() {
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  @Before public void storeSampleData() throws Exception {
    // Picasso is replaced before any screen opens, so the map image load fails at once.
    withoutRemoteImages();
    // The flag is static and can outlast a test, so each test starts with it false.
    DownloadPolicemansService.isWorking = false;
    SampleData.storeStations();
    SampleData.storePolicemen();
  }

  @After public void close() {
    closeOpened();
  }

  @Test public void fromListShowsStationStarsItNavigatesAndMapImageReturnsToMap() {
    LatLng user = new LatLng(52.2, 21.0);
    PoliceStationDetailsActivity details = open(101, user);
    assertEquals("Komenda Rejonowa Policji Warszawa I", text(details, R.id.police_station_name));
    assertEquals("ul. Wilcza 21", text(details, R.id.police_station_street));
    assertEquals("00-150 Warszawa, mazowieckie",
        text(details, R.id.police_station_postcode_and_city));
    // The phone number is shown through the tel_info string resource.
    assertEquals(details.getString(R.string.tel_info, "47 723 71 00"),
        text(details, R.id.police_station_phone));

    // Each tap flips the stored favourite flag, read back through the DAO.
    details.findViewById(R.id.favourite_button).performClick();
    assertTrue(LocationDAO.getInstance().selectLocationByIdAsync(101).isFavourite());
    details.findViewById(R.id.favourite_button).performClick();
    assertFalse(LocationDAO.getInstance().selectLocationByIdAsync(101).isFavourite());

    menuOption(details, R.id.option_navigate).performClick();
    // The station's coordinates go in daddr; the user's position does not appear in the URL.
    assertEquals("http://maps.google.com/maps?daddr=52.2286,21.0152&dirflg=d", nextUrl(details));

    // Tapping the map image returns RESULT_OK with the station id and the user position from the
    // opening intent, then finishes.
    details.findViewById(R.id.location_map).performClick();
    ShadowActivity shadow = shadowOf(details);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    assertEquals(101L, shadow.getResultIntent().getLongExtra("policeDetailsMarker", -1));
    assertEquals(user, shadow.getResultIntent().getParcelableExtra("lastUserPositionKey"));
    assertTrue(details.isFinishing());
  }

  @Test public void facebookOpensStationLinkOrAppAddressAndOfflineShowsToast() {
    PoliceStationDetailsActivity withLink = open(101, null);
    View facebook = withLink.findViewById(R.id.option_facebook);
    facebook.performClick();
    assertEquals("https://facebook.example/krp1", nextUrl(withLink));
    // The option is disabled after a tap and enabled again within two seconds of looper time.
    assertFalse(facebook.isEnabled());
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertTrue(facebook.isEnabled());

    PoliceStationDetailsActivity without = open(102, null);
    without.findViewById(R.id.option_facebook).performClick();
    // Station 102 has no Facebook link of its own, so the social_facebook string address opens.
    assertEquals(without.getString(R.string.social_facebook), nextUrl(without));

    goOffline();
    // Two seconds pass first, so the option tapped above is enabled again.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    without.findViewById(R.id.option_facebook).performClick();
    assertEquals(without.getString(R.string.alert_info_no_internet_connection),
        ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(without).getNextStartedActivity());
    assertTrue(without.findViewById(R.id.option_facebook).isEnabled());
  }

  @Test public void wwwAndTwitterOpenStationLinksOrAppAddresses() {
    PoliceStationDetailsActivity all = open(101, null);
    all.findViewById(R.id.option_tweet).performClick();
    // Station 101 has its own Twitter link; 102 has only a web address and 103 none, and each
    // missing link falls back to an address from a string resource.
    assertEquals("https://twitter.example/krp1", nextUrl(all));

    PoliceStationDetailsActivity wwwOnly = open(102, null);
    wwwOnly.findViewById(R.id.option_www).performClick();
    assertEquals("https://krp1.example/sp", nextUrl(wwwOnly));
    wwwOnly.findViewById(R.id.option_tweet).performClick();
    assertEquals(wwwOnly.getString(R.string.social_twitter), nextUrl(wwwOnly));

    PoliceStationDetailsActivity none = open(103, null);
    none.findViewById(R.id.option_www).performClick();
    assertEquals(none.getString(R.string.msw_homepage), nextUrl(none));
  }

  @Test public void officersOptionOpensTheOnlyOfficerOrTheListOrIsHidden() {
    // Station 202 has one officer, so the officers option opens his details straight away and
    // changes the title; back restores the station details and title.
    PoliceStationDetailsActivity one = open(202, null);
    menuOption(one, R.id.option_call).performClick();
    ShadowLooper.idleMainLooper();
    Fragment officer = shown(one);
    assertTrue(officer instanceof PolicemanDetailsFragment);
    assertEquals(5004L, officer.getArguments().getLong("policeman_id"));
    assertEquals(one.getString(R.string.mk_cop_detail_title), text(one, R.id.title));
    one.findViewById(R.id.back).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shown(one) instanceof PoliceStationDetailsFragment);
    assertEquals(one.getString(R.string.mk_details_title), text(one, R.id.title));

    // A command station (not a district one) also counts the officers of its district stations.
    PoliceStationDetailsActivity command = open(101, null);
    menuOption(command, R.id.option_call).performClick();
    ShadowLooper.idleMainLooper();
    // Three officers in all, so the list replaces the details and topMenu is hidden.
    assertTrue(shown(command) instanceof PolicemanListFragment_);
    assertEquals(View.GONE, command.findViewById(R.id.topMenu).getVisibility());
    assertEquals(3, ((ListView) command.findViewById(android.R.id.list)).getAdapter().getCount());

    // A command station whose one officer works at its district station opens him, with his station.
    PoliceStationDetailsActivity commandOfOne = open(201, null);
    menuOption(commandOfOne, R.id.option_call).performClick();
    ShadowLooper.idleMainLooper();
    Fragment subStationOfficer = shown(commandOfOne);
    assertTrue(subStationOfficer instanceof PolicemanDetailsFragment);
    // The station shown is the officer's own station, not station 201 that was opened.
    assertEquals(5004L, subStationOfficer.getArguments().getLong("policeman_id"));
    assertEquals("Komisariat Policji Kraków Krowodrza",
        text(commandOfOne, R.id.police_station_name));

    PoliceStationDetailsActivity none = open(103, null);
    // Station 103 has no officers and station 999 is not stored; in both cases the officers option
    // is hidden.
    assertEquals(View.GONE, menuOption(none, R.id.option_call).getVisibility());
    PoliceStationDetailsActivity notStored = open(999, null);
    assertEquals(View.GONE, menuOption(notStored, R.id.option_call).getVisibility());
  }

  @Test public void callAndStreetViewStartIntentsOfflineNavigationShowsToast() {
    PoliceStationDetailsActivity details = open(101, null);
    details.findViewById(R.id.option_call).performClick();
    // The phone number goes into the tel: URI as displayed, spaces included.
    assertEquals("tel:47 723 71 00", nextUrl(details));
    menuOption(details, R.id.option_street_view).performClick();
    // Street View gets the station's coordinates as cbll.
    assertEquals("google.streetview:cbll=52.2286,21.0152&cbp=1,99.56,,1,-5.27&mz=21",
        nextUrl(details));

    // Navigate is disabled here; performClick still calls its listener, which shows the offline
    // toast and leaves the option enabled.
    assertFalse(menuOption(details, R.id.option_navigate).isEnabled());
    goOffline();
    menuOption(details, R.id.option_navigate).performClick();
    assertEquals(details.getString(R.string.alert_info_no_internet_connection),
        ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(details).getNextStartedActivity());
    assertTrue(menuOption(details, R.id.option_navigate).isEnabled());
  }

  @Test public void officersOptionWaitsWhileFirstDownloadRuns() {
    PoliceStationDetailsActivity details = open(102, null);
    // The flag makes the screen treat the first download as still running; finally resets it even
    // if the tap throws.
    DownloadPolicemansService.isWorking = true;
    try {
      menuOption(details, R.id.option_call).performClick();
      ShadowLooper.idleMainLooper();
    } finally {
      DownloadPolicemansService.isWorking = false;
    }
    // The loading toast shows, the station details stay, and the option is enabled again.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Trwa ładowanie danych"));
    assertTrue(shown(details) instanceof PoliceStationDetailsFragment);
    assertTrue(menuOption(details, R.id.option_call).isEnabled());
  }
}

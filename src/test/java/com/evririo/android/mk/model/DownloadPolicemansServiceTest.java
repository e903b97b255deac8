/*
 * Runs the officer download service against a DataServer serving a temporary copy of the sample
 * units and policemen documents, then checks what ends up in the default Realm. Each test edits
 * policemen.json and sets its modification time, and the service acts on that time: the same time
 * leaves stored data alone, while a later one makes it fetch and apply the document again. The
 * first test checks a full store, then that a later document keeps the user's favourite and last
 * search but deletes the officers, districts and events it no longer contains.
 */
package com.evririo.android.mk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dataserver.DataServer;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadPolicemansServiceTest {

  /**
   * A fresh folder for each test, so edits made here leave the files under SampleData.DIR
   * unchanged.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context app = RuntimeEnvironment.getApplication();
  private DataServer server;
  private File policemen;

  @Before public void setUp() throws Exception {
    File dir = tmp.newFolder("data");
    for (String name : new String[] {"units.json", "policemen.json"}) {
      Files.copy(new File(SampleData.DIR, name).toPath(), new File(dir, name).toPath());
    }
    policemen = new File(dir, "policemen.json");
    // A fixed modification time gives the tests a known value to restore or move forward.
    policemen.setLastModified(1_700_000_000_000L);
    // The server starts only after the copies and their time are in place.
    server = DataServer.startForApp(dir);
  }

  @After public void tearDown() throws Exception {
    server.stop();
  }

  @Test public void storesOfficersThenKeepsFavouriteAndRemovesWhatANewerDocumentDrops()
      throws Exception {
    // Keys the app doesn't know, with null values, are passed over.
    JsonArray served = JsonParser.parseString(read()).getAsJsonArray();
    // Only the first r and e entries of the second officer get the extra key.
    served.get(1).getAsJsonObject().getAsJsonArray("r").get(0).getAsJsonObject().add("rx", JsonNull.INSTANCE);
    served.get(1).getAsJsonObject().getAsJsonArray("e").get(0).getAsJsonObject().add("ex", JsonNull.INSTANCE);
    // policemen.lastModified() is read before the write, so the file gets its fixed time back
    // after the write has changed it.
    write(served.toString(), policemen.lastModified());
    runService();

    Realm realm = Realm.getDefaultInstance();
    // Every officer in the served document is stored: five rows.
    assertEquals(5, realm.where(Policeman.class).count());
    Policeman nowak = PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(102, 5001);
    assertEquals("Anna", nowak.getFirstName());
    assertEquals(2, nowak.getDistricts().size());
    assertEquals(7001L, nowak.getEvents().get(0).getEventId());
    // Street numbers keep their leading digits as ints, and a number with no leading digit gives
    // -1, as the trailing comments show.
    District marszalkowska = district(90003);
    assertEquals("marszalkowska", marszalkowska.streetNameNoPolishLetters);
    assertEquals(2, marszalkowska.streetFromInt); // "2a"
    assertEquals(20, marszalkowska.streetToInt); // "20b"
    assertEquals(-1, district(90004).streetFromInt); // "A"
    // A completed download leaves a date under "p" in date_check.
    assertTrue(dates().contains("p"));

    // The user marks Anna Nowak as a favourite and finds her in a search.
    final Policeman favourite = nowak;
    // The stored object may only change inside a transaction; the lambda uses favourite because
    // nowak is reassigned below and a lambda needs an effectively final variable.
    LocationDAO.getInstance().executeTransaction(r -> {
      favourite.setFavourite(true);
      favourite.setLastSearch(1234L);
    });

    // A newer document drops officer 5005, Nowak's district 90002 and Kowalski's event 7003.
    JsonArray officers = JsonParser.parseString(read()).getAsJsonArray();
    // Removing through the iterator lets elements be dropped while looping over the same array.
    for (Iterator<JsonElement> it = officers.iterator(); it.hasNext(); ) {
      JsonObject officer = it.next().getAsJsonObject();
      long id = officer.get("did").getAsLong();
      if (id == 5005) it.remove();
      // Index 1 is the officer's second district or event in the sample document.
      if (id == 5001) officer.getAsJsonArray("r").remove(1);
      if (id == 5002) officer.getAsJsonArray("e").remove(1);
    }
    // One minute (60 000 ms) past the original time tells the service the document has changed.
    write(officers.toString(), policemen.lastModified() + 60_000);
    runService();

    // Five officers minus the dropped 5005 leaves four.
    assertEquals(4, realm.where(Policeman.class).count());
    assertNull(realm.where(Policeman.class).equalTo("dzielnicowyId", 5005L).findFirst());
    nowak = PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(102, 5001);
    // Favourite and last search come from the user, not the document, so the refresh must carry
    // them over.
    assertTrue(nowak.isFavourite());
    assertEquals(1234L, nowak.getLatestSearchTimestamp());
    assertNotNull(district(90001));
    assertNull(district(90002));
    assertNotNull(realm.where(Event.class).equalTo("eventId", 7002L).findFirst());
    assertNull(realm.where(Event.class).equalTo("eventId", 7003L).findFirst());
  }

  @Test public void unchangedLastModifiedDownloadsNothing() throws Exception {
    runService();
    // The date stored by the first run, kept to show that the second run stores nothing.
    String stored = dates().getString("p", null);
    // The content changes but the time is restored, so only the time tells the service nothing is
    // new.
    write(read().replace("\"Anna\"", "\"Joanna\""), policemen.lastModified());
    runService();

    // Both the stored date and the old name stay, so the second run skipped the download.
    assertEquals(stored, dates().getString("p", null));
    assertEquals("Anna",
        PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(102, 5001).getFirstName());
    // A changed date fetches the document again.
    policemen.setLastModified(policemen.lastModified() + 60_000);
    runService();
    // Joanna was written before the second run but only arrives now that the time has moved.
    assertEquals("Joanna",
        PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(102, 5001).getFirstName());
  }

  /** Runs the service with the intent the station list sends, as Android would. */
  private void runService() {
    Intent intent = DownloadPolicemansService_.intent(app).downloadPolicemans().get();
    // onHandleIntent is called directly, so the work runs on the test thread and has finished on
    // return.
    Robolectric.buildIntentService(DownloadPolicemansService_.class, intent).create().get()
        .onHandleIntent(intent);
  }

  private static District district(long id) {
    // Returns null when no district has that id, which the deletion checks rely on.
    return Realm.getDefaultInstance().where(District.class).equalTo("districtId", id).findFirst();
  }

  private SharedPreferences dates() {
    return app.getSharedPreferences("date_check", Context.MODE_PRIVATE);
  }

  private String read() throws Exception {
    return new String(Files.readAllBytes(policemen.toPath()), StandardCharsets.UTF_8);
  }

  private void write(String json, long mtime) throws Exception {
    Files.write(policemen.toPath(), json.getBytes(StandardCharsets.UTF_8));
    // setLastModified returns false on failure; the assertion stops the test here instead of
    // letting a wrong time mislead the later checks.
    assertTrue(policemen.setLastModified(mtime));
  }
}

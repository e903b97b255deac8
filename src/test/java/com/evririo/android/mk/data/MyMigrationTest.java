/*
 * Checks the store migration by writing a store file in the JSON form these tests use, then
 * reading data back through the DAOs and reading the file again afterwards. The version-6 case
 * checks the last steps: code becomes text, voievodeship2 appears and code_tmp is gone. The
 * version-0 case checks that every step runs in turn, adding each later field and the Event table.
 */
package com.evririo.android.mk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Writes an older store where the app keeps it, before the app first opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyMigrationTest {

  /**
   * The path both the written old store and the migrated store read back by these tests share.
   */
  private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");

  @Test public void versionSixStoreOpensWithCodeAsTextAndVoievodeship2() throws Exception {
    // Single quotes keep the literal readable; write turns every one into a double quote, so no
    // value here may contain an apostrophe.
    write("{'version':6,'tables':{'Location':{"
        + "'fields':['locationId','name','code','lat','lng','voievodeship'],"
        + "'rows':[{'locationId':5,'name':'KP Test','code':123,'lat':'52.1','lng':'21.0',"
        + "'voievodeship':'mazowieckie'}]}}}");

    // The stored number 123 comes back as the string "123", so the migration converts code rather
    // than dropping it.
    assertEquals("123", LocationDAO.getInstance().selectLocationByIdAsync(5).getCode());

    JsonObject stored = JsonParser.parseString(read()).getAsJsonObject();
    // After opening, the file holds version 8, two above the written 6.
    assertEquals(8, stored.get("version").getAsInt());
    JsonObject location = stored.getAsJsonObject("tables").getAsJsonObject("Location");
    String fields = location.get("fields").toString();
    assertTrue(fields, fields.contains("\"voievodeship2\"") && !fields.contains("code_tmp"));
    JsonObject row = location.getAsJsonArray("rows").get(0).getAsJsonObject();
    // isString tells a JSON string apart from the number the row held before.
    assertTrue(row.get("code").getAsJsonPrimitive().isString());
    assertEquals("123", row.get("code").getAsString());
  }

  @Test public void versionZeroStorePassesEveryStep() throws Exception {
    write("{'version':0,'tables':{"
        + "'Location':{'fields':['locationId','name','code','lat','lng'],"
        + "'rows':[{'locationId':5,'name':'KP Test','code':7,'lat':'52.1','lng':'21.0'}]},"
        + "'Policeman':{'fields':['dzielnicowyId','locationId','firstName','districts'],"
        + "'rows':[{'dzielnicowyId':9,'locationId':5,'firstName':'Jan','districts':[]}]}}}");

    Policeman jan = PoliceStationsDAO.getInstance().selectPolicemanByLocationIdAsync(5, 9);
    assertEquals("Jan", jan.getFirstName());
    // The officer was written without isFavourite, so the added field must read back as false.
    assertFalse(jan.isFavourite());
    // code 7 written as a number reads back as "7", the same conversion as in the version-6 case.
    assertEquals("7", LocationDAO.getInstance().selectLocationByIdAsync(5).getCode());

    JsonObject tables = JsonParser.parseString(read()).getAsJsonObject().getAsJsonObject("tables");
    // Fields the written table already had, such as code, are listed too, so a step that drops
    // them also fails.
    assertFields(tables, "Location", "isFavourite", "cityNoPolishLetters",
        "streetNameNoPolishLetters", "lastSearch", "facebookLink", "twitterLink", "wwwLink",
        "voievodeship", "code", "voievodeship2");
    assertFields(tables, "Policeman", "isFavourite", "lastSearch", "priorityTask", "events");
    // Event is absent from the written store, so a migration step must create the whole table.
    assertFields(tables, "Event", "eventId", "dzielnicowyId", "content", "contentNoPolishLetters");
  }

  /**
   * Checks names against the JSON text of the fields array; a missing table makes getAsJsonObject
   * return null and the call throw rather than fail the assertion.
   */
  private static void assertFields(JsonObject tables, String table, String... names) {
    String fields = tables.getAsJsonObject(table).get("fields").toString();
    for (String name : names) {
      // Quoting the name keeps "voievodeship" from being found inside "voievodeship2".
      assertTrue(table + " " + fields + " lacks " + name, fields.contains("\"" + name + "\""));
    }
  }

  private void write(String json) throws Exception {
    Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
  }

  private String read() throws Exception {
    // Reads with UTF-8, the same encoding write uses.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}

package com.evririo.android.mk.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stores the sample documents that the data server stand-in serves (stubs/data), through the
 * app's own parsing and DAO, for tests that start from stored data.
 */
public final class SampleData {

  public static final File DIR = new File("stubs/data");

  public static void storeStations() throws Exception {
    List<Location> locations = new Gson().fromJson(read("units.json"),
        new TypeToken<List<Location>>() {}.getType());
    LocationDAO.getInstance().saveAllPoliceStations(locations).waitForCompletion();
  }

  public static void storePolicemen() throws IOException {
    LocationDAO.savePolicemansSync(null, new JsonReader(new StringReader(read("policemen.json"))));
  }

  private static String read(String name) throws IOException {
    return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
  }
}

/*
 * Checks three parts of the settings code. CorePropertiesManager's typed get and set calls must
 * return the caller's default for a missing key and the type's empty value for a null context or
 * key, and must refuse a null string. Its list helpers must turn Long and Integer lists into
 * comma-separated text and back. PropertiesManager's map filter, last user position and
 * registration id are checked by writing raw entries to the "userLocation" and "mojakomenda"
 * preference files.
 */
package com.evririo.android.mk.utils.content;

import static com.evririo.android.mk.utils.content.CorePropertiesManager.toComaSeparatedValues;
import static com.evririo.android.mk.utils.content.CorePropertiesManager.toIntegerList;
import static com.evririo.android.mk.utils.content.CorePropertiesManager.toLongList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertiesManagerTest {

  private final Context app = RuntimeEnvironment.getApplication();

  @Test public void storesAndReadsEachTypeWithDefaultsAndNullArguments() {
    CorePropertiesManager.setIntValue(app, "i", 7);
    // 1L << 40 is beyond int range, so the long must come back without truncation.
    CorePropertiesManager.setLongValue(app, "l", 1L << 40);
    CorePropertiesManager.setFloatValue(app, "f", 2.5f);
    CorePropertiesManager.setBooleanValue(app, "b", true);
    CorePropertiesManager.setStringValue(app, "s", "Kraków");
    assertEquals(7, CorePropertiesManager.getIntValue(app, "i", -1));
    assertEquals(1L << 40, CorePropertiesManager.getLongValue(app, "l"));
    // A delta of 0 is enough because 2.5 is exact in float.
    assertEquals(2.5f, CorePropertiesManager.getFloatValue(app, "f"), 0f);
    assertTrue(CorePropertiesManager.getBooleanValue(app, "b"));
    assertEquals("Kraków", CorePropertiesManager.getStringValue(app, "s"));

    // A missing key gives the caller's default; a null context or key gives the type's EMPTY.
    assertEquals(-1, CorePropertiesManager.getIntValue(app, "none", -1));
    assertEquals(9L, CorePropertiesManager.getLongValue(app, "none", 9L));
    assertEquals("x", CorePropertiesManager.getStringValue(app, "none", "x"));
    assertEquals(0, CorePropertiesManager.getIntValue(null, "i", -1));
    assertEquals(0f, CorePropertiesManager.getFloatValue(app, null, 3f), 0f);
    assertFalse(CorePropertiesManager.getBooleanValue(null, "b", true));
    // A null default for a string also yields "", unlike the "x" default used for a missing key.
    assertEquals("", CorePropertiesManager.getStringValue(app, "s", null));

    CorePropertiesManager.removeValue(app, "i");
    assertEquals(-1, CorePropertiesManager.getIntValue(app, "i", -1));
    try {
      CorePropertiesManager.setStringValue(app, "s", null);
      fail("a null string must be refused");
    } catch (IllegalArgumentException expected) {
      // Checked inside the catch, so the refused call must leave the earlier "Kraków" in place.
      assertEquals("Kraków", CorePropertiesManager.getStringValue(app, "s"));
    }
  }

  @Test public void listsRoundTripThroughCommaSeparatedText() {
    // 8,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so longs must be written and read
    // as full text.
    List<Long> longs = Arrays.asList(3L, 5L, 8_000_000_000L);
    assertEquals("3,5,8000000000", toComaSeparatedValues(longs));
    assertEquals(longs, toLongList(toComaSeparatedValues(longs)));
    List<Integer> ints = Arrays.asList(42, -1);
    assertEquals(ints, toIntegerList(toComaSeparatedValues(ints)));
    assertEquals(Collections.singletonList(7L), toLongList("7"));
    assertEquals(Collections.singletonList(7), toIntegerList("7"));

    // In a list of several values, a token that does not parse is dropped, and so is 8000000000
    // when read as an int.
    assertEquals(Arrays.asList(3L, 5L), toLongList("3,x,5"));
    assertEquals(Arrays.asList(3, 5), toIntegerList("3,8000000000,5"));
    assertTrue(toLongList(null).isEmpty() && toLongList("").isEmpty());
    assertTrue(toIntegerList(null).isEmpty() && toIntegerList("").isEmpty());
    assertEquals("", toComaSeparatedValues(null));
    assertEquals("", toComaSeparatedValues(Collections.<Long>emptyList()));
    // A single bad value throws NumberFormatException instead of giving an empty list, unlike the
    // several-value case.
    try {
      toLongList("x");
      fail("a lone bad value must throw");
    } catch (NumberFormatException expected) {
    }
  }

  @Test public void mapFilterPositionAndRegistrationRules() {
    // The two flags come back as an array in the order they were passed.
    PropertiesManager.storeMapFilterEnabled(true, false, app);
    assertArrayEquals(new boolean[] {true, false}, PropertiesManager.getMapFilterSettings(app));
    assertTrue(PropertiesManager.isMapFilterEnabled(app));

    // With nothing stored the position is (-1, -1); the coordinates are read as strings from
    // "latitude" and "longitude" in "userLocation".
    assertEquals(new LatLng(-1, -1), PropertiesManager.getLastUserPosition(app));
    app.getSharedPreferences("userLocation", Context.MODE_PRIVATE).edit()
        .putString("latitude", "50.06").putString("longitude", "19.94").commit();
    assertEquals(new LatLng(50.06, 19.94), PropertiesManager.getLastUserPosition(app));

    // No id has been stored yet, so "" is expected.
    assertEquals("", PropertiesManager.getRegistrationId(app));
    PropertiesManager.storeRegistrationId(app, "reg-1");
    assertEquals("reg-1", PropertiesManager.getRegistrationId(app));
    // After "appVersion" in "mojakomenda" is set to -5, the stored id reads as "", so the id
    // counts only together with the app version stored beside it.
    app.getSharedPreferences("mojakomenda", Context.MODE_PRIVATE).edit()
        .putInt("appVersion", -5).commit();
    assertEquals("", PropertiesManager.getRegistrationId(app));
  }
}

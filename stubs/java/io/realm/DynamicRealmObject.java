// Stands in for Realm's DynamicRealmObject: one stored row, read and written by field name during a
// migration.
package io.realm;

import com.google.gson.JsonObject;

public class DynamicRealmObject {
    private final JsonObject row;

    DynamicRealmObject(JsonObject row) {
        this.row = row;
    }

    public long getLong(String fieldName) {
        return row.get(fieldName).getAsLong();
    }

    public void setString(String fieldName, String value) {
        row.addProperty(fieldName, value);
    }
}

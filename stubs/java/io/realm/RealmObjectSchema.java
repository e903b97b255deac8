// Stands in for Realm's RealmObjectSchema: changes one stored table's fields and rows (JSON objects
// keyed by field name) during a migration.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RealmObjectSchema {
    private final Store.Table table;

    RealmObjectSchema(Store.Table table) {
        this.table = table;
    }

    public boolean hasField(String fieldName) {
        return table.fields.contains(fieldName);
    }

    /** Rows get Realm's defaults: false or 0 for primitive types, null for the others. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return add(fieldName, fieldType == boolean.class ? new JsonPrimitive(false)
                : fieldType.isPrimitive() ? new JsonPrimitive(0) : JsonNull.INSTANCE);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, new JsonArray());
    }

    public RealmObjectSchema transform(Function function) {
        for (JsonElement row : table.rows) function.apply(new DynamicRealmObject(row.getAsJsonObject()));
        return this;
    }

    /**
     * A field that is missing passes silently here, while Realm's removeField throws for it.
     */
    public RealmObjectSchema removeField(String fieldName) {
        table.fields.remove(fieldName);
        for (JsonElement row : table.rows) row.getAsJsonObject().remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        table.fields.set(table.fields.indexOf(currentFieldName), newFieldName);
        for (JsonElement row : table.rows) {
            JsonObject object = row.getAsJsonObject();
            object.add(newFieldName, object.remove(currentFieldName));
        }
        return this;
    }

    /**
     * A name that already exists is added a second time here, while Realm's addField throws for
     * it.
     */
    private RealmObjectSchema add(String fieldName, JsonElement value) {
        table.fields.add(fieldName);
        for (JsonElement row : table.rows) row.getAsJsonObject().add(fieldName, value.deepCopy());
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}

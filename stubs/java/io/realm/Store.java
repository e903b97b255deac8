// Stands in for Realm's storage engine: the tables of one Realm file, held in memory and written on
// each commit to that file as JSON:
//   {"version": 8, "tables": {"Location": {"fields": ["locationId", ...], "rows": [{"locationId": 1, ...}]}}}
// Tables are named like the model classes and rows are keyed by Java field names; a RealmList field
// holds the primary keys of its items, which live in their own table. A table stays as JSON rows
// until the app first asks for its class; its rows then become the live stored objects, keyed by
// their @PrimaryKey field. Every method locks the store, so threads may share it.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    static final class Table {
        Class<?> clazz;
        List<String> fields = new ArrayList<>();
        JsonArray rows = new JsonArray();
        final Map<Object, RealmObject> objects = new LinkedHashMap<>();
    }

    final Map<String, Table> tables = new LinkedHashMap<>();
    private final File file;
    private final long version;

    Store(RealmConfiguration configuration) {
        file = configuration.file;
        version = configuration.schemaVersion;
        if (!file.exists()) return;
        long stored;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            stored = root.get("version").getAsLong();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("tables").entrySet()) {
                Table table = new Table();
                for (JsonElement name : entry.getValue().getAsJsonObject().getAsJsonArray("fields")) {
                    table.fields.add(name.getAsString());
                }
                table.rows = entry.getValue().getAsJsonObject().getAsJsonArray("rows");
                tables.put(entry.getKey(), table);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        // With no migration set, or with a stored version above the configured one, the file opens
        // as it is; Realm instead throws when the schema needs migrating or the version goes down.
        if (stored < version && configuration.migration != null) {
            configuration.migration.migrate(new DynamicRealm(this), stored, version);
            write();
        }
    }

    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        for (RealmObject object : table(clazz).objects.values()) objects.add(clazz.cast(object));
        return objects;
    }

    /** Stores a copy of the object, or copies it over the stored one with the same key, list items too. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E put(E object) {
        Table table = table(object.getClass());
        Object key = get(primaryKey(object.getClass()), object);
        E stored = (E) table.objects.get(key);
        if (stored == null) {
            stored = (E) newObject(object.getClass());
            // Stored objects here are shared by all threads, whereas Realm ties a managed object
            // to the thread of its Realm and throws on access from any other thread.
            stored.realmStore = this;
            table.objects.put(key, stored);
        }
        copy(object, stored, true);
        return stored;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E detach(E object) {
        E copy = (E) newObject(object.getClass());
        copy(object, copy, false);
        return copy;
    }

    synchronized void delete(RealmObject object) {
        Map<Object, RealmObject> objects = table(object.getClass()).objects;
        Object key = get(primaryKey(object.getClass()), object);
        // A deleted object stays in any in-memory RealmList that holds it, and only row() leaves
        // it out of the JSON, whereas Realm drops deleted objects from every list at once.
        if (objects.get(key) == object) objects.remove(key);
        object.realmDeleted = true;
    }

    synchronized void write() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            Table table = entry.getValue();
            JsonObject json = new JsonObject();
            if (table.clazz == null) {
                json.add("fields", GSON.toJsonTree(table.fields));
                json.add("rows", table.rows);
            } else {
                json.add("fields", GSON.toJsonTree(fields(table.clazz).keySet()));
                JsonArray rows = new JsonArray();
                for (RealmObject object : table.objects.values()) rows.add(row(object));
                json.add("rows", rows);
            }
            all.add(entry.getKey(), json);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.add("tables", all);
        File temporary = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(temporary), StandardCharsets.UTF_8)) {
            GSON.toJson(root, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        temporary.renameTo(file);
    }

    /** The class's table, its JSON rows turned into stored objects on first use. */
    private Table table(Class<?> clazz) {
        Table table = tables.get(clazz.getSimpleName());
        if (table == null) {
            table = new Table();
            tables.put(clazz.getSimpleName(), table);
        }
        if (table.clazz == null) {
            table.clazz = clazz;
            for (JsonElement row : table.rows) {
                RealmObject object = newObject(clazz);
                object.realmStore = this;
                read(row.getAsJsonObject(), object);
                table.objects.put(get(primaryKey(clazz), object), object);
            }
            table.fields = null;
            table.rows = null;
        }
        return table;
    }

    private void read(JsonObject row, RealmObject object) {
        for (Field field : fields(object.getClass()).values()) {
            JsonElement json = row.get(field.getName());
            if (json == null) continue;
            if (field.getType() == RealmList.class) {
                Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                Map<Object, RealmObject> items = table(itemClass).objects;
                RealmList<RealmObject> list = new RealmList<>();
                for (JsonElement key : json.getAsJsonArray()) {
                    RealmObject item = items.get(GSON.fromJson(key, primaryKey(itemClass).getGenericType()));
                    if (item != null) list.add(item);
                }
                set(field, object, list);
            } else {
                Object value = GSON.fromJson(json, field.getGenericType());
                if (value != null || !field.getType().isPrimitive()) set(field, object, value);
            }
        }
    }

    private JsonObject row(RealmObject object) {
        JsonObject row = new JsonObject();
        for (Field field : fields(object.getClass()).values()) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                JsonArray keys = new JsonArray();
                for (Object item : (RealmList<?>) value) {
                    if (((RealmObject) item).isValid()) keys.add(GSON.toJsonTree(get(primaryKey(item.getClass()), item)));
                }
                row.add(field.getName(), keys);
            } else {
                row.add(field.getName(), GSON.toJsonTree(value));
            }
        }
        return row;
    }

    /** Copies every field; list items are stored (managed) or detached in turn. */
    private void copy(RealmObject from, RealmObject to, boolean managed) {
        for (Field field : fields(from.getClass()).values()) {
            Object value = get(field, from);
            if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(managed ? put((RealmObject) item) : detach((RealmObject) item));
                }
                value = list;
            }
            set(field, to, value);
        }
    }

    private RealmObject newObject(Class<?> clazz) {
        try {
            return (RealmObject) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields Realm would keep: every non-static, non-transient one, from the class up. */
    static Map<String, Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            Map<String, Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // Only static and transient fields are skipped, so a field marked with
                        // Realm's @Ignore is stored here too, unlike Realm, which leaves it out.
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !fields.containsKey(field.getName())) {
                            field.setAccessible(true);
                            fields.put(field.getName(), field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String fieldName) {
        Field field = fields(clazz).get(fieldName);
        if (field == null) throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getSimpleName());
        return field;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        // Here every class that is stored, read or deleted must have a @PrimaryKey or this throws,
        // whereas Realm also stores classes without one.
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

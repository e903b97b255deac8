// Stands in for Realm's RealmSchema: the stored tables, named like the model classes.
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    /** The table's schema, or null when the file has no such table. */
    public RealmObjectSchema get(String className) {
        Store.Table table = store.tables.get(className);
        return table == null ? null : new RealmObjectSchema(table);
    }

    public RealmObjectSchema create(String className) {
        Store.Table table = new Store.Table();
        store.tables.put(className, table);
        return new RealmObjectSchema(table);
    }
}

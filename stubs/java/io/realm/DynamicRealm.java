// Stands in for Realm's DynamicRealm: the stored file as a RealmMigration sees it, before any model
// class reads it.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Store store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

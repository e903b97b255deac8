// Stands in for Realm's RealmMigration: run when the stored file has a lower schema version than
// the configuration.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

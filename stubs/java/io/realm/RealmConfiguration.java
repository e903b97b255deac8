// Stands in for Realm's RealmConfiguration: the file "default.realm" in the app's files folder,
// its schema version and migration. Each configuration opens its file once, on first use.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final long schemaVersion;
    final RealmMigration migration;
    private Store store;

    private RealmConfiguration(File file, long schemaVersion, RealmMigration migration) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    synchronized Store store() {
        if (store == null) store = new Store(this);
        return store;
    }

    public static class Builder {
        private final File dir = Realm.context.getFilesDir();
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(dir, "default.realm"), schemaVersion, migration);
        }
    }
}

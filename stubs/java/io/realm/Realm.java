// Stands in for Realm (the native object database) with a small in-memory store per file, written to
// the app's files folder as JSON on each commit (see Store). Instances share their file's store.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    static Context context;
    private static volatile RealmConfiguration defaultConfiguration;
    final Store store;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        Realm.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration.store());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz, null);
    }

    /** Writes go straight to the shared store, which guards itself; the commit makes them durable. */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        store.write();
        inTransaction = false;
    }

    /** Ends the transaction without writing the file; the stand-in does not undo changes made to the shared store. */
    public void cancelTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
        commitTransaction();
    }

    /** Inserts each object, or overwrites the stored one with the same primary key; returns the stored ones. */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(store.put(object));
        return stored;
    }

    /** Detached copies, lists included, that no later change of the store reaches. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(store.detach(object));
        return copies;
    }

    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}

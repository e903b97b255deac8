// Stands in for Realm's RealmObject, the base of the models. Stored objects are the live copies that
// queries return; the fields below are transient so that neither the store nor Gson persists them.
package io.realm;

public abstract class RealmObject {
    transient Store realmStore;
    transient boolean realmDeleted;

    /** False once deleted from the store; true for objects that were never stored, as in Realm. */
    public final boolean isValid() {
        return !realmDeleted;
    }

    public final void deleteFromRealm() {
        realmStore.delete(this);
    }
}

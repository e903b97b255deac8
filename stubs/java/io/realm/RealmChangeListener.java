// Stands in for Realm's RealmChangeListener: hears RealmResults once they are ready.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}

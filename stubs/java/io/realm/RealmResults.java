// Stands in for Realm's RealmResults: the stored objects a query found, in a list taken when it ran.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Store store;
    private final Class<E> clazz;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public E first() {
        return get(0);
    }

    /** A query over these results only. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(store, clazz, this);
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) object.deleteFromRealm();
        clear();
        return true;
    }

    /** The results are ready at once, so the listener hears them on the main thread's next turn. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onChange(this);
        });
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }
}

// Stands in for Realm's RealmQuery: conditions on model fields by their Java names, run over a table
// of the stand-in store or over earlier results. Conditions in a row must all hold, and or() starts
// an alternative, so plain conditions bind tighter than or(), as in Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Store store;
    private final Class<E> clazz;
    private final List<E> source;
    private final List<List<Predicate<E>>> alternatives = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Store store, Class<E> clazz, List<E> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        or();
    }

    /**
     * A value of another type than the field just fails to match here, while Realm throws for such
     * a query.
     */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, field -> same(field, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, field -> Objects.equals(text(field, casing), text(value, casing)));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return add(fieldName, field -> !same(field, value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return add(fieldName, field -> field != null && text(field, casing).startsWith(text(value, casing)));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, field -> field != null && text(field, casing).contains(text(value, casing)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, field -> field == null);
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        // Only the empty string matches here, while Realm's isEmpty also matches an empty
        // RealmList or byte array.
        return add(fieldName, field -> "".equals(field));
    }

    /**
     * An empty array matches no object here, while Realm's in() throws for it.
     */
    public RealmQuery<E> in(String fieldName, Object[] values) {
        return add(fieldName, field -> {
            for (Object value : values) {
                if (same(field, value)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Store.field(clazz, fieldName);
        order = (one, other) -> {
            Comparable<Object> a = (Comparable<Object>) Store.get(field, one);
            Object b = Store.get(field, other);
            int result = a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
            return sortOrder == Sort.ASCENDING ? result : -result;
        };
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(store, clazz);
        synchronized (store) {
            for (E object : source != null ? source : store.all(clazz)) {
                if (matches(object)) results.add(object);
            }
        }
        if (order != null) Collections.sort(results, order);
        return results;
    }

    /** Runs at once like findAll; change listeners on the results hear them on the main thread. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> condition) {
        Field field = Store.field(clazz, fieldName);
        alternatives.get(alternatives.size() - 1).add(object -> condition.test(Store.get(field, object)));
        return this;
    }

    private boolean matches(E object) {
        for (List<Predicate<E>> conditions : alternatives) {
            boolean all = true;
            for (Predicate<E> condition : conditions) all = all && condition.test(object);
            if (all) return true;
        }
        return false;
    }

    // Numbers compare by value, so an int 1 matches a Long 1.
    private static boolean same(Object field, Object value) {
        if (field instanceof Number && value instanceof Number) {
            Number a = (Number) field, b = (Number) value;
            return a.longValue() == b.longValue() && a.doubleValue() == b.doubleValue();
        }
        return Objects.equals(field, value);
    }

    private static String text(Object value, Case casing) {
        // Every letter is lower-cased here, while Realm folds case only for Latin-1 letters, so
        // other scripts can match here and not in Realm.
        return value == null || casing == Case.SENSITIVE ? (String) value : ((String) value).toLowerCase(Locale.ROOT);
    }
}

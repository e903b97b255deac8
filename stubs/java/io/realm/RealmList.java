// Stands in for Realm's RealmList: a list field of a model; the stand-in store keeps its items in
// their own table and writes only their primary keys in the row that holds the list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}

// Stands in for Realm's Case: whether string conditions of a RealmQuery mind letter case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}

// Stands in for Realm's FieldAttribute. The stand-in store takes a table's key from the model's
// @PrimaryKey field, so PRIMARY_KEY is accepted by RealmObjectSchema.addField and changes nothing.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}

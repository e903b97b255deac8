/*
 * Upgrades the stored Realm schema one version at a time. Each block checks oldVersion and, except
 * the last, raises it by one, so a single call runs every later step in order. For example, a
 * database at version 2 runs the steps from 2 to 3 and onward, through the last block. The
 * Location, Policeman and Event schemas are looked up once and shared by all steps, and Event is
 * created in the step that first needs it.
 */
package com.evririo.android.mk.data;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import timber.log.Timber;

public class MyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Timber.d("Migration from " + oldVersion + " to " + newVersion);
        RealmSchema schema = realm.getSchema();
        // Location and Policeman are used below without a null check, so both classes must already
        // exist in the stored schema for any step that touches them.
        RealmObjectSchema locationSchema = schema.get("Location");
        RealmObjectSchema policemanSchema = schema.get("Policeman");
        // Event is null here for databases older than version 6; the 5 to 6 step creates it.
        RealmObjectSchema eventSchema = schema.get("Event");
        /************************************************
         // Migrate from version 0 to version 1
         ************************************************/
        if (oldVersion == 0) {
            // The hasField checks skip a field that is already present instead of adding it a
            // second time.
            if (!locationSchema.hasField("isFavourite")) {
                locationSchema.addField("isFavourite", boolean.class);
            }
            if (!policemanSchema.hasField("isFavourite")) {
                policemanSchema.addField("isFavourite", boolean.class);
            }
            // Raising the local oldVersion lets the next block's condition match in this same
            // call; a database at version 0 goes through every block below.
            oldVersion++;
        }
        /************************************************
         // Migrate from version 1 to version 2
         ************************************************/
        if (oldVersion == 1) {
            if (!locationSchema.hasField("cityNoPolishLetters")) {
                locationSchema.addField("cityNoPolishLetters", String.class);
            }
            if (!locationSchema.hasField("streetNameNoPolishLetters")) {
                locationSchema.addField("streetNameNoPolishLetters", String.class);
            }
            oldVersion++;
        }
        // Step 2 to 3 adds the same long field to both Location and Policeman.
        if (oldVersion == 2) {
            if (!locationSchema.hasField("lastSearch")) {
                locationSchema.addField("lastSearch", long.class);
            }
            if (!policemanSchema.hasField("lastSearch")) {
                policemanSchema.addField("lastSearch", long.class);
            }
            oldVersion++;
        }
        if (oldVersion == 3) {
            if (!locationSchema.hasField("facebookLink")) {
                locationSchema.addField("facebookLink", String.class);
            }
            if (!locationSchema.hasField("twitterLink")) {
                locationSchema.addField("twitterLink", String.class);
            }
            if (!locationSchema.hasField("wwwLink")) {
                locationSchema.addField("wwwLink", String.class);
            }
            if (!locationSchema.hasField("voievodeship")) {
                locationSchema.addField("voievodeship", String.class);
            }
            oldVersion++;
        }
        /************************************************
         // Migrate from version 4 to version 5
         ************************************************/
        if (oldVersion == 4) {
            if (!policemanSchema.hasField("priorityTask")) {
                policemanSchema.addField("priorityTask", String.class);
            }
            oldVersion++;
        }
        /************************************************
         // Migrate from version 5 to version 6
         ************************************************/
        if (oldVersion == 5) {
            // The Event class has to exist before the list field on Policeman can point to it, so
            // it is created first when absent.
            if (eventSchema == null) {
                eventSchema = schema.create("Event");
            }
            if (!eventSchema.hasField("eventId")) {
                // eventId becomes the primary key, matching the @PrimaryKey field in the Event
                // model.
                eventSchema.addField("eventId", long.class, FieldAttribute.PRIMARY_KEY);
            }
            if (!eventSchema.hasField("dzielnicowyId")) {
                eventSchema.addField("dzielnicowyId", long.class);
            }
            if (!eventSchema.hasField("content")) {
                eventSchema.addField("content", String.class);
            }
            if (!eventSchema.hasField("contentNoPolishLetters")) {
                eventSchema.addField("contentNoPolishLetters", String.class);
            }
            if (!policemanSchema.hasField("events")) {
                // Links each Policeman to a list of Event objects; this relies on eventSchema
                // having been created or found above.
                policemanSchema.addRealmListField("events", eventSchema);
            }
            oldVersion++;
        }
        /************************************************
         // Migrate from version 6 to version 7
         ************************************************/
        Timber.e("old version " + oldVersion);
        // This step has no hasField guards and always rebuilds the code field.
        if (oldVersion == 6) {
            // Convert the numeric "code" field into a String field.
            locationSchema.addField("code_tmp", String.class);
            locationSchema.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.setString("code_tmp", String.valueOf(obj.getLong("code")));
                }
            });
            // The old field must be removed before the rename, or the name "code" would still be
            // taken.
            locationSchema.removeField("code");
            locationSchema.renameField("code_tmp", "code");
            oldVersion++;
        }
        // The last step adds a field but does not raise oldVersion.
        if (oldVersion == 7) {
            if (!locationSchema.hasField("voievodeship2")) {
                locationSchema.addField("voievodeship2", String.class);
            }
        }


    }
}

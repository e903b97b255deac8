package com.evririo.android.mk.data;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import timber.log.Timber;

/**
 * Each step runs only when oldVersion matches it and then bumps oldVersion, so an older database
 * passes through every later step in order.
 */
public class MyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Timber.d("Migration from " + oldVersion + " to " + newVersion);
        RealmSchema schema = realm.getSchema();
        // Schemas are looked up once up front; the version blocks below reuse these handles.
        RealmObjectSchema locationWrapper = schema.get("Location");
        RealmObjectSchema policemanSchema = schema.get("Policeman");
        RealmObjectSchema eventSchemaX = schema.get("Event");
        /************************************************
         // Migrate from version 0 to version 1
         ************************************************/
        if (oldVersion == 0) {
            // The hasField guards let a step run against a schema that already has the field
            // without failing on a duplicate.
            if (!locationWrapper.hasField("isFavourite")) {
                locationWrapper.addField("isFavourite", boolean.class);
            }
            if (!policemanSchema.hasField("isFavourite")) {
                policemanSchema.addField("isFavourite", boolean.class);
            }
            // Bumping here lets the next block run in the same call, e.g. 0 becomes 1 and the 1→2
            // step follows.
            oldVersion++;
        }
        /************************************************
         // Migrate from version 1 to version 2
         ************************************************/
        if (oldVersion == 1) {
            if (!locationWrapper.hasField("cityNoPolishLetters")) {
                locationWrapper.addField("cityNoPolishLetters", String.class);
            }
            if (!locationWrapper.hasField("streetNameNoPolishLetters")) {
                locationWrapper.addField("streetNameNoPolishLetters", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 2) {
            if (!locationWrapper.hasField("lastSearch")) {
                locationWrapper.addField("lastSearch", long.class);
            }
            if (!policemanSchema.hasField("lastSearch")) {
                policemanSchema.addField("lastSearch", long.class);
            }
            oldVersion++;
        }
        if (oldVersion == 3) {
            if (!locationWrapper.hasField("facebookLink")) {
                locationWrapper.addField("facebookLink", String.class);
            }
            if (!locationWrapper.hasField("twitterLink")) {
                locationWrapper.addField("twitterLink", String.class);
            }
            if (!locationWrapper.hasField("wwwLink")) {
                locationWrapper.addField("wwwLink", String.class);
            }
            if (!locationWrapper.hasField("voievodeship")) {
                locationWrapper.addField("voievodeship", String.class);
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
            // Event may not exist yet, so it is created before fields are added and before
            // Policeman can refer to it.
            if (eventSchemaX == null) {
                eventSchemaX = schema.create("Event");
            }
            if (!eventSchemaX.hasField("eventId")) {
                // eventId is the primary key, matching @PrimaryKey on Event.eventId.
                eventSchemaX.addField("eventId", long.class, FieldAttribute.PRIMARY_KEY);
            }
            if (!eventSchemaX.hasField("dzielnicowyId")) {
                eventSchemaX.addField("dzielnicowyId", long.class);
            }
            if (!eventSchemaX.hasField("content")) {
                eventSchemaX.addField("content", String.class);
            }
            if (!eventSchemaX.hasField("contentNoPolishLetters")) {
                eventSchemaX.addField("contentNoPolishLetters", String.class);
            }
            // The list field needs the Event schema built above, so it must come after it.
            if (!policemanSchema.hasField("events")) {
                policemanSchema.addRealmListField("events", eventSchemaX);
            }
            oldVersion++;
        }
        /************************************************
         // Migrate from version 6 to version 7
         ************************************************/
        Timber.e("old version " + oldVersion);
        if (oldVersion == 6) {
            // Convert the numeric "code" field into a String field.
            locationWrapper.addField("code_tmp", String.class);
            // Every stored row is copied, e.g. a code of 123 becomes "123".
            locationWrapper.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.setString("code_tmp", String.valueOf(obj.getLong("code")));
                }
            });
            // The old field is removed before the rename so the name "code" is free for the String
            // column.
            locationWrapper.removeField("code");
            locationWrapper.renameField("code_tmp", "code");
            oldVersion++;
        }
        if (oldVersion == 7) {
            if (!locationWrapper.hasField("voievodeship2")) {
                locationWrapper.addField("voievodeship2", String.class);
            }
        }


    }
}

/*
 * Realm record of an event, read from the JSON keys "eid", "ed" and "ec", with eventId as primary
 * key. Its columns match those the 5 to 6 migration creates for Event. contentNoPolishLetters has
 * no JSON key and is filled only through its setter.
 */
package com.evririo.android.mk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Event extends RealmObject {

    @Expose
    @PrimaryKey
    @SerializedName("eid")
    public long eventId;
    @Expose
    @SerializedName("ed")
    public long dzielnicowyId;
    @Expose
    @SerializedName("ec")
    public String content;
    public String contentNoPolishLetters;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setDzielnicowyId(long dzielnicowyId) {
        this.dzielnicowyId = dzielnicowyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentNoPolishLetters(String contentNoPolishLetters) {
        this.contentNoPolishLetters = contentNoPolishLetters;
    }
}

/*
 * Realm model of a policeman that is also filled from JSON through Gson, with each exposed field
 * mapped to a short serialized key. Identity rests on dzielnicowyId alone: it is the Realm primary
 * key and the only field used by equals and hashCode. It exposes its last search time through
 * SearchableModel, so it can be ranked among recent searches with other models.
 */
package com.evririo.android.mk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Policeman extends RealmObject implements SearchableModel {

    /**
     * Matches the isFavourite field name, so PoliceStationsDAO can use it as a Realm query field;
     * it is also the JSON key.
     */
    static final String IS_FAVOURITE_KEY = "isFavourite";
    /**
     * The JSON key of lastSearch, which has no plain getter here and is read through
     * getLatestSearchTimestamp.
     */
    static final String LAST_SEARCH_TIMESTAMP_KEY = "lastSearch";

    /**
     * Primary key, so the value must be unique among stored policemen.
     */
    @Expose
    @PrimaryKey
    @SerializedName("did")
    public long dzielnicowyId;
    @Expose
    @SerializedName("dfn")
    public String firstName;
    @Expose
    @SerializedName("dln")
    public String lastName;
    @Expose
    @SerializedName("dlid")
    public long locationId;
    @Expose
    @SerializedName("do")
    public String content;
    @Expose
    @SerializedName("dcp")
    public String cellphone;
    @Expose
    @SerializedName("dpid")
    public long parentId;
    @Expose
    @SerializedName("dp")
    public String phone;
    @Expose
    @SerializedName("drid")
    public int rankId;
    @Expose
    @SerializedName("dem")
    public String email;
    @Expose
    @SerializedName("dprt")
    public String priorityTask;


    /**
     * Nested JSON arrays under the keys r and e become Realm lists of related objects.
     */
    @Expose
    @SerializedName("r")
    public RealmList<District> districts;

    @Expose
    @SerializedName("e")
    public RealmList<Event> events;

    @Expose
    @SerializedName(LAST_SEARCH_TIMESTAMP_KEY)
    public long lastSearch;
    @Expose
    @SerializedName(IS_FAVOURITE_KEY)
    public boolean isFavourite;

    /**
     * Lists start empty rather than null for objects built with this constructor.
     */
    public Policeman() {
        districts = new RealmList<>();
        events = new RealmList<>();
    }

    public long getDzielnicowyId() {
        return dzielnicowyId;
    }

    public void setDzielnicowyId(long dzielnicowyId) {
        this.dzielnicowyId = dzielnicowyId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getRankId() {
        return rankId;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPriorityTask() {
        return priorityTask;
    }

    public void setPriorityTask(String priorityTask) {
        this.priorityTask = priorityTask;
    }

    public RealmList<District> getDistricts() {
        return districts;
    }

    public RealmList<Event> getEvents() {
        return events;
    }

    public void setLastSearch(long lastSearch) {
        this.lastSearch = lastSearch;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Policeman policeman = (Policeman) o;

        // Two policemen are equal when their ids match, whatever their other fields hold.
        return dzielnicowyId == policeman.dzielnicowyId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int as Long.hashCode does: id 5 gives 5, and id 4294967297
        // (high word 1, low word 1) gives 0.
        return (int) (dzielnicowyId ^ (dzielnicowyId >>> 32));
    }

    @Override
    public long getLatestSearchTimestamp() {
        return lastSearch;
    }
}

/*
 * Realm record of a street range that belongs to a district, mapped from JSON by Gson. The exposed
 * fields take their values from short JSON keys, and districtId is the primary key. The plain-text
 * name copies and the integer bounds have no JSON key and are filled only through their setters.
 * toString prints every field for logging.
 */
package com.evririo.android.mk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class District extends RealmObject {

    /**
     * Primary key taken from the JSON key "rid"; Realm stores at most one District for each value.
     */
    @Expose
    @PrimaryKey
    @SerializedName("rid")
    public long districtId;
    /**
     * Read from the JSON key "rd"; Event has a field with the same name, read from its own key.
     */
    @Expose
    @SerializedName("rd")
    public long dzielnicowyId;
    @Expose
    @SerializedName("ru")
    public String streetName;
    @Expose
    @SerializedName("rf")
    public String streetFrom;
    @Expose
    @SerializedName("rt")
    public String streetTo;
    @Expose
    @SerializedName("rc")
    public String city;
    @Expose
    @SerializedName("rn")
    public String streetType;
    /**
     * No JSON key; set through setCityNoPolishLetters, and the 1 to 2 migration adds this column
     * to Location.
     */
    public String cityNoPolishLetters;
    public String streetNameNoPolishLetters;
    /**
     * Both integer bounds start at -1 and keep that value until their setters store another one.
     */
    public int streetFromInt = -1;
    public int streetToInt = -1;

    public long getDistrictId() {
        return districtId;
    }

    public void setDistrictId(long districtId) {
        this.districtId = districtId;
    }

    public long getDzielnicowyId() {
        return dzielnicowyId;
    }

    public void setDzielnicowyId(long dzielnicowyId) {
        this.dzielnicowyId = dzielnicowyId;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetFrom() {
        return streetFrom;
    }

    public void setStreetFrom(String streetFrom) {
        this.streetFrom = streetFrom;
    }

    public String getStreetTo() {
        return streetTo;
    }

    public void setStreetTo(String streetTo) {
        this.streetTo = streetTo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreetType() {
        return streetType;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public String getStreetNameNoPolishLetters() {
        return streetNameNoPolishLetters;
    }

    public void setStreetNameNoPolishLetters(String streetNameNoPolishLetters) {
        this.streetNameNoPolishLetters = streetNameNoPolishLetters;
    }

    public void setCityNoPolishLetters(String cityNoPolishLetters) {
        this.cityNoPolishLetters = cityNoPolishLetters;
    }

    public void setStreetFromInt(int streetFromInt) {
        this.streetFromInt = streetFromInt;
    }

    public void setStreetToInt(int streetToInt) {
        this.streetToInt = streetToInt;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, and a null field prints as null.
        return "District{" +
                "districtId=" + districtId +
                ", dzielnicowyId=" + dzielnicowyId +
                ", streetName='" + streetName + '\'' +
                ", streetFrom='" + streetFrom + '\'' +
                ", streetTo='" + streetTo + '\'' +
                ", city='" + city + '\'' +
                ", streetType='" + streetType + '\'' +
                ", cityNoPolishLetters='" + cityNoPolishLetters + '\'' +
                ", streetNameNoPolishLetters='" + streetNameNoPolishLetters + '\'' +
                ", streetFromInt=" + streetFromInt +
                ", streetToInt=" + streetToInt +
                '}';
    }
}

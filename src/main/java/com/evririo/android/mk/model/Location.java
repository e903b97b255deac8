/*
 * Holds one location as a Realm object, filled from JSON through Gson, with each exposed field
 * mapped to a short serialized key. Getters parse the stored latitude and longitude strings into
 * doubles and give fallback text for null fields. The favourite flag and the last-search time are
 * serialized fields that can also be set locally. toPoliceStationTO and getLocationImageData copy
 * one record into other objects.
 */
package com.evririo.android.mk.model;

import com.evririo.android.mk.utils.LocationMapHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Meets SearchableModel by returning lastSearch from getLatestSearchTimestamp.
 */
public class Location extends RealmObject implements SearchableModel {

    /**
     * These strings are also the serialized names of the fields below, so changing one also
     * changes the JSON key of its field.
     */
    public static final String FACEBOOK_LINK_KEY = "kfb";
    public static final String TWITTER_LINK_KEY = "ktw";
    public static final String WWW_LINK_KEY = "ks";
    public static final String VOIEVODESHIP_KEY = "kpr";
    public static final String LAST_SEARCH_TIMESTAMP_KEY = "lastSearch";
    public static final String IS_FAVOURITE_KEY = "isFavourite";
    /**
     * The primary key, read as "kid"; getId and getLocationId both return it.
     */
    @PrimaryKey
    @Expose
    @SerializedName("kid")
    private Long locationId;
    @Expose
    @SerializedName("kpid")
    private Long parentId;
    @Expose
    @SerializedName("kn")
    private String name;
    @Expose
    @SerializedName("kns")
    private String nameShort;
    @Expose
    @SerializedName("kc")
    private String code;
    @Expose
    @SerializedName("kpc")
    private String postCode;
    @Expose
    @SerializedName("km")
    private String city;
    @Expose
    @SerializedName("ka")
    private String address;
    @Expose
    @SerializedName("kp")
    private String phone;
    @Expose
    @SerializedName("ko")
    private String content;
    /**
     * Latitude and longitude are kept as text and parsed only when read, so a malformed value
     * fails at read time rather than at load time.
     */
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lng")
    private String lng;
    @Expose
    @SerializedName("kd")
    private Long district;
    @Expose
    @SerializedName("kcc")
    private boolean hasPolicemans;
    @Expose
    @SerializedName(IS_FAVOURITE_KEY)
    private boolean isFavourite;
    /**
     * Public, unlike most fields; setLastSearch writes it and getLatestSearchTimestamp reads it.
     */
    @Expose
    @SerializedName(LAST_SEARCH_TIMESTAMP_KEY)
    public long lastSearch;
    @Expose
    @SerializedName(FACEBOOK_LINK_KEY)
    private String facebookLink;
    @Expose
    @SerializedName(TWITTER_LINK_KEY)
    private String twitterLink;
    @Expose
    @SerializedName(WWW_LINK_KEY)
    private String wwwLink;
    @Expose
    @SerializedName(VOIEVODESHIP_KEY)
    private String voievodeship;
    private String voievodeship2;

    public String cityNoPolishLetters;
    public String streetNameNoPolishLetters;

    private Integer accuracy;
    private boolean deleted;
    private Long importId;
    private Integer sortOrder;
    private String geocodingDetails;

    public void setVoievodeship2(String voievodeship2) {
        this.voievodeship2 = voievodeship2;
    }

    public Long getId() {
        return locationId;
    }

    public Double getLatitude() {
        // Null stays null; "52.23" becomes 52.23; an empty or non-numeric string throws
        // NumberFormatException.
        return lat == null ? null : Double.valueOf(lat);
    }

    public Double getLongitude() {
        return lng == null ? null : Double.valueOf(lng);
    }

    public boolean isLatLonCorrect() {
        // Checks only that both coordinates are non-null; because it parses both, a malformed
        // string throws rather than returning false.
        return getLatitude() != null && getLongitude() != null;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Long getLocationId() {
        return locationId;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getPhoneSafe() {
        // A null phone is shown as a dashed placeholder instead.
        return getPhone() != null ? getPhone() : "--- --- ---";
    }

    public String getStreetSafe() {
        return getAddress() != null ? getAddress() : "";
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public LocationMapHelper.LocationImageData getLocationImageData() {
        // The code falls back to "-1" through getCodeSafe, but the coordinates are passed as
        // parsed and may be null.
        return new LocationMapHelper.LocationImageData(this.getLocationId(), getCodeSafe(), getLatitude(), getLongitude());
    }

    public String getPostcodeAndCitySafe() {
        // Joins the parts with a space only when a postcode exists: "00-001" with city "Warsaw"
        // gives "00-001 Warsaw", a null city gives "00-001 " with a trailing space, and both null
        // give "".
        return (getPostCode() != null ? (getPostCode() + " ") : "") + (getCity() != null ? getCity() : "");
    }

    /**
     * Private fallback used only by getLocationImageData.
     */
    private String getCodeSafe() {
        return getCode() != null ? getCode() : "-1";
    }

    public Long getDistrictId() {
        return district;
    }

    public String getCitySafe() {
        return city != null ? city : "";
    }

    @Override
    public long getLatestSearchTimestamp() {
        return lastSearch;
    }

    /**
     * The hasPolicemans argument is passed on instead of the field of the same name.
     */
    public PoliceStationTO toPoliceStationTO(boolean hasPolicemans, Double distance) {
        // Parses the raw strings directly, so unlike getLatitude a null lat or lng throws; callers
        // need isLatLonCorrect to be true first.
        return new PoliceStationTO(getLocationId(), getName(), getPostCode(),
                getCity(), getAddress(), Double.valueOf(getLat()), Double.valueOf(getLng()),
                hasPolicemans, distance, getPhone(), isFavourite, lastSearch);
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public boolean isHasPolicemans() {
        return hasPolicemans;
    }

    /**
     * Returns the same field as getDistrictId.
     */
    public Long getDistrict() {
        return district;
    }

    public String getContent() {
        return content;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public String getTwitterLink() {
        return twitterLink;
    }

    public String getWwwLink() {
        return wwwLink;
    }

    public String getVoievodeship() {
        return voievodeship;
    }

    public void setVoievodeship(String voievodeship) {
        this.voievodeship = voievodeship;
    }

    public void setCityNoPolishLetters(String cityNoPolishLetters) {
        this.cityNoPolishLetters = cityNoPolishLetters;
    }

    public void setStreetNameNoPolishLetters(String streetNameNoPolishLetters) {
        this.streetNameNoPolishLetters = streetNameNoPolishLetters;
    }

    public void setLastSearch(long lastSearch) {
        this.lastSearch = lastSearch;
    }

    @Override
    public String toString() {
        // Lists every field except voievodeship2.
        return "Location{" +
                "locationId=" + locationId +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", nameShort='" + nameShort + '\'' +
                ", code='" + code + '\'' +
                ", postCode='" + postCode + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", content='" + content + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", district=" + district +
                ", hasPolicemans=" + hasPolicemans +
                ", isFavourite=" + isFavourite +
                ", lastSearch=" + lastSearch +
                ", facebookLink='" + facebookLink + '\'' +
                ", twitterLink='" + twitterLink + '\'' +
                ", wwwLink='" + wwwLink + '\'' +
                ", voievodeship='" + voievodeship + '\'' +
                ", cityNoPolishLetters='" + cityNoPolishLetters + '\'' +
                ", streetNameNoPolishLetters='" + streetNameNoPolishLetters + '\'' +
                ", accuracy=" + accuracy +
                ", deleted=" + deleted +
                ", importId=" + importId +
                ", sortOrder=" + sortOrder +
                ", geocodingDetails='" + geocodingDetails + '\'' +
                '}';
    }
}

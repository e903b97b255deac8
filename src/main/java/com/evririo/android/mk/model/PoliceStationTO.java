/*
 * Serializable value object that holds one police station for display: its position, address,
 * phone, an optional distance from a reference point, and favourite and last-search values that
 * are fixed at construction. It also turns the distance in meters into a kilometre label.
 */
package com.evririo.android.mk.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PoliceStationTO implements Serializable {

    private double lat;
    private double lng;
    /**
     * Public as well as exposed through getter and setter, so it can be changed directly.
     */
    public long locationId;
    private String policeStationName;
    private String postcode;
    private String city;
    private String street;
    private String phone;
    private boolean newStandard;

    /**
     * Final, with getters only: these two values are set once in the constructor.
     */
    private final boolean isFavourite;
    private final long lastSearch;
    /**
     * Null means no distance is known; callers check isDistance first, because getDistance and
     * getDistanceKm unbox this value and throw NullPointerException on null.
     */
    private Double distanceInMeters;
    /**
     * A single shared formatter; getDistanceKmString sets its rounding mode on every call before
     * formatting.
     */
    private static final DecimalFormat DISTANCE_FORMATTER = new DecimalFormat("###0.0");

    public PoliceStationTO(long locationId, String policeStationName, String postcode, String city, String street, double lat, double lng, boolean newStandard, Double distanceInMeters, String phone, boolean isFavourite, long lastSearch) {
        super();
        this.locationId = locationId;
        this.policeStationName = policeStationName;
        this.postcode = postcode;
        this.city = city;
        this.street = street;
        this.lat = lat;
        this.lng = lng;
        this.newStandard = newStandard;
        this.distanceInMeters = distanceInMeters;
        this.phone = phone;
        this.isFavourite = isFavourite;
        this.lastSearch = lastSearch;
    }

    public static DecimalFormat getDistanceFormatter() {
        return DISTANCE_FORMATTER;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getPoliceStationName() {
        return policeStationName;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public LatLng getLatLng() {
        // Creates a new LatLng on each call, so changing the returned object does not change this
        // one.
        return new LatLng(lat, lng);
    }

    public void setLatLng(LatLng position) {
        this.lat = position.latitude;
        this.lng = position.longitude;
    }

    public boolean isNewStandard() {
        return newStandard;
    }

    public void setNewStandard(boolean newStandard) {
        this.newStandard = newStandard;
    }

    public Double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(Double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isDistance() {
        return distanceInMeters != null;
    }

    public double getDistance() {
        return distanceInMeters;
    }

    public double getDistanceKm() {
        // Example: 2,345 meters becomes 2.345 km.
        return 0.001 * distanceInMeters;
    }

    public String getDistanceKmString() {
        double distanceKm = getDistanceKm();
        String distanceKmString;
        // Example: 150,200 m is 150.2 km, which is above 100, so ceil gives "~151 km". 2,345 m
        // gives 2.345, formatted as "2.3 km". Exactly 100 km still uses the formatter and gives
        // "100.0 km". The decimal separator follows the default locale.
        if (distanceKm > 100) {
            distanceKmString = "~" + (int) Math.ceil(distanceKm);
        } else {
            DISTANCE_FORMATTER.setRoundingMode(RoundingMode.HALF_UP);
            distanceKmString = DISTANCE_FORMATTER.format(distanceKm);
        }
        return distanceKmString + " km";
    }

    public String getPostcodeAndCity() {
        // A null postcode yields the city alone, with no leading space; a null city is appended as
        // the text "null".
        return (postcode != null ? postcode + " " : "") + city;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public long getLastSearch() {
        return lastSearch;
    }

}

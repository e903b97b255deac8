/*
 * Reads police stations and policemen from the default Realm for the UI through one lazily created
 * shared instance. Station queries skip deleted rows and sort by code. They copy the rows out of
 * Realm and turn each one with usable coordinates into a PoliceStationTO carrying its distance
 * from the user, then close the Realm before returning. The full list is then re-sorted by
 * distance when a position is given, or else favourites first and then by most recent search.
 * Policeman queries return either live Realm results or detached copies. Every query method is
 * synchronized on the single instance, so concurrent calls run one at a time.
 */
package com.evririo.android.mk.model;

import com.evririo.android.mk.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoliceStationsDAO {

    private static PoliceStationsDAO instance = null;

    //comparator to sort police stations starting from closest to user location
    private static class DistanceComparator implements Comparator<PoliceStationTO> {
        @Override
        public int compare(PoliceStationTO one, PoliceStationTO other) {
            // Ascending distance: stations at 1200 and 300 come out as 300, 1200. It is used only
            // when a position was given, so every entry has a distance.
            return Double.valueOf(one.getDistance()).compareTo(Double.valueOf(other.getDistance()));
        }
    }

    //comparator to sort police stations when user location is not available
    //firstly, favourites are moved to top, then the most recently searched
    private static class LastSearchFavouriteComparator implements Comparator<PoliceStationTO> {
        @Override
        public int compare(PoliceStationTO one, PoliceStationTO other) {
            // Favourite status decides first, so a non-favourite with lastSearch 100 still sorts
            // after a favourite with lastSearch 5.
            if (one.isFavourite() && !other.isFavourite()) {
                return -1;
            } else if (!one.isFavourite() && other.isFavourite()) {
                return 1;
            }
            // The arguments are swapped to sort newest first: between two non-favourites, 100
            // comes before 5. Collections.sort is stable, so equal timestamps keep the code order
            // from the query.
            return Long.valueOf(other.getLastSearch()).compareTo(Long.valueOf(one.getLastSearch()));

        }
    }

    private PoliceStationsDAO() {
    }

    /**
     * Synchronized so that two threads can't each create an instance on the first call.
     */
    public static synchronized PoliceStationsDAO getInstance() {
        if (instance == null) {
            instance = new PoliceStationsDAO();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread under the instance lock, delegating to the private query.
     */
    public synchronized ArrayList<PoliceStationTO> selectAllPoliceStationOrderByUserPositionAsync(LatLng position) {
        return selectAllPoliceStationOrderByUserPosition(position);
    }

    public synchronized PoliceStationTO selectPoliceStationByLocationIdAsync(long policeStationId, LatLng position) {
        return selectPoliceStationByLocationId(policeStationId, position);
    }

    /**
     * Returns live results tied to the Realm opened here, not copies.
     */
    public synchronized RealmResults<Policeman> selectPolicemansByLocationIdAsync(long policeStationId) {
        return Realm.getDefaultInstance().where(Policeman.class)
                .equalTo("locationId", policeStationId).findAll();
    }

    /**
     * Null when no policeman matches both ids.
     */
    public synchronized Policeman selectPolicemanByLocationIdAsync(long locationId, long dzielnicowyId) {
        return Realm.getDefaultInstance().where(Policeman.class)
                .equalTo("locationId", locationId)
                .equalTo("dzielnicowyId", dzielnicowyId).findFirst();
    }

    public synchronized RealmResults<Policeman> policemansForStation(long locationId) {
        // findAllAsync returns at once, while the results load in the background and stay empty
        // until loaded.
        return Realm.getDefaultInstance().where(Policeman.class).equalTo("locationId", locationId).findAllAsync();
    }

    public synchronized List<Policeman> favouritePolicemen() {
        final Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the rows so the list stays readable after the close below.
        List<Policeman> policemen = realm.copyFromRealm(realm.where(Policeman.class).equalTo(Policeman.IS_FAVOURITE_KEY, true).findAll());
        realm.close();
        return policemen;
    }

    public synchronized PoliceStationTO selectPoliceStationByLocationId(long policeStationId, LatLng position) {
        //takes the first match in case more than one location has the same id
        Realm realm = Realm.getDefaultInstance();
        // Precondition: at least one non-deleted location with this id must exist, since get(0) is
        // taken without a size check. When several match, the lowest code wins.
        Location location = realm.where(Location.class)
                .equalTo("deleted", false)
                .equalTo("locationId", policeStationId)
                .sort("code", Sort.ASCENDING)
                .findAll().get(0);

        Double lat = location.getLatitude();
        Double lng = location.getLongitude();
        // Null when the location lacks a coordinate, and the distance is null when no user
        // position is known. The conversion runs before close because location is still a managed
        // object.
        PoliceStationTO policeStation = lat != null && lng != null ? location.toPoliceStationTO(false, position != null ? Utils.gps2m(lat, lng, position.latitude, position.longitude) : null) : null;
        realm.close();
        return policeStation;
    }

    private synchronized ArrayList<PoliceStationTO> selectAllPoliceStationOrderByUserPosition(LatLng position) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Location> locations = realm.where(Location.class)
                .equalTo("deleted", false)
                .sort("code", Sort.ASCENDING)
                .findAll();
        // Capacity is the unfiltered count, and entries without coordinates are skipped, so the
        // list may end up shorter.
        ArrayList<PoliceStationTO> policeStationsList = new ArrayList<>(locations.size());
        Double stationLat;
        Double stationLng;
        // Working on copies keeps the built entries usable after realm.close().
        for (Location u : realm.copyFromRealm(locations)) {
            // A station without coordinates can't be built into a list entry (see toPoliceStationTO).
            if (!u.isLatLonCorrect()) continue;
            stationLat = u.getLatitude();
            stationLng = u.getLongitude();
            policeStationsList.add(u.toPoliceStationTO(false, position != null ? Utils.gps2m(stationLat, stationLng, position.latitude, position.longitude) : null));
        }

        // Example: with a position, stations at 900 and 150 swap to 150, 900. Without one,
        // favourites move up, and the code order survives only among equal lastSearch values.
        if (position != null)
            Collections.sort(policeStationsList, new DistanceComparator());
        else
            Collections.sort(policeStationsList, new LastSearchFavouriteComparator());

        realm.close();
        return policeStationsList;
    }

    public synchronized ArrayList<PoliceStationTO> selectAllFavouritePoliceStations() {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Location> locations = realm.where(Location.class)
                .equalTo("deleted", false)
                .equalTo("isFavourite", true)
                .sort("code", Sort.ASCENDING)
                .findAll();
        ArrayList<PoliceStationTO> policeStationsList = new ArrayList<>(locations.size());

        for (Location u : realm.copyFromRealm(locations)) {
            // No distance is computed and no re-sort is done, so favourites stay in code order.
            if (u.isLatLonCorrect()) policeStationsList.add(u.toPoliceStationTO(false, null));
        }
        realm.close();
        return policeStationsList;
    }
}

package com.evririo.android.mk.utils.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Base fragment for a map screen. The subclass's layout must hold a container with id map. The
 * map is put into it as soon as the view exists, handed over in {@link #map}, and then
 * {@link #onMapCreated()} runs, all before any posted callback such as the API client's
 * onConnected.
 */
public abstract class BaseMapFragment extends BaseFragment {
    private static final LatLng POLAND_CENTER = new LatLng(52.07, 19.48);
    private static final float POLAND_ZOOM = 5.5f;
    private static final float STATION_ZOOM = 15;
    private static final int BOUNDS_PADDING_DP = 48;

    /** Null while there is no view. */
    protected GoogleMap map;

    protected abstract void onMapCreated();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(getActivity());
        ((ViewGroup) view.findViewById(R.id.map)).addView(map);
        onMapCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public boolean isMap() {
        return map != null;
    }

    protected void centerOnPoland() {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(POLAND_CENTER, POLAND_ZOOM));
    }

    /** Fits both the station and the user into the map. */
    protected void centerWithUserPosition(LatLng station, LatLng user) {
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(Math.min(station.latitude, user.latitude), Math.min(station.longitude, user.longitude)),
                new LatLng(Math.max(station.latitude, user.latitude), Math.max(station.longitude, user.longitude)));
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(BOUNDS_PADDING_DP, getActivity())));
    }

    /** Zooms in on the position. */
    protected void centerWithoutAnimation(LatLng position) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, STATION_ZOOM));
    }

    /** Keeps the zoom. */
    protected void centerOnMarker(Marker marker) {
        map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }
}

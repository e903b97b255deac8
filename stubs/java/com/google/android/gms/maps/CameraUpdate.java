// Stand-in for Google Maps' CameraUpdate: a new centre and zoom, or an area to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A NaN zoom keeps the current zoom. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Read by the map stand-in: the camera after this update on a map whose free area is width by
     * height pixels. The map shows 256 pixels for 360 degrees at zoom 0, twice as many at each
     * next level; an area is fitted with the zoom clamped to 0..21.
     */
    public CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null)
            return CameraPosition.fromLatLngZoom(target, Float.isNaN(zoom) ? current.zoom : zoom);
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        double pixels = Math.max(1, Math.min(width, height) - 2 * padding);
        double fit = Math.log(pixels * 360 / 256 / span) / Math.log(2);
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return CameraPosition.fromLatLngZoom(centre, (float) Math.max(0, Math.min(21, fit)));
    }
}

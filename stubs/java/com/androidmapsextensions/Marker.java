// Stand-in for android-maps-extensions' Marker: an icon view on the plain map, its title as content description.
package com.androidmapsextensions;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

public class Marker {
    final GoogleMap map;
    final ImageView view;
    final float infoWindowAnchorU;
    final float infoWindowAnchorV;
    /**
     * Fixed at creation, since this stub has no setter, while the library's Marker can be moved
     * with setPosition.
     */
    private final LatLng position;
    private final Object data;

    /** Copies the options, so one options object can serve several markers. */
    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        data = options.data;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
        view = new ImageView(map.getContext());
        if (options.icon != null)
            view.setImageBitmap(options.icon.getBitmap());
        view.setContentDescription(options.title);
    }

    public LatLng getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }
}

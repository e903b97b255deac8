// Stand-in for android-maps-extensions' GoogleMap: a plain view holding markers and an info window; no tiles, no network.
package com.androidmapsextensions;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers are child views placed by a flat projection: 256 pixels show 360 degrees at zoom 0,
 * twice as many at each next level, with the camera target in the centre of the area left free by
 * the padding. A click on a marker, on the info window, or elsewhere on the map calls the matching
 * listener.
 */
public class GoogleMap extends FrameLayout {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    Marker infoWindowMarker;
    private View infoWindow;
    private float touchX = Float.NaN;
    private float touchY;

    public GoogleMap(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click without a touch, e.g. performClick(), reports the camera target.
                LatLng latLng = Float.isNaN(touchX) ? camera.target : new LatLng(
                        camera.target.latitude - (touchY - centreY()) / scale(),
                        camera.target.longitude + (touchX - centreX()) / scale());
                touchX = Float.NaN;
                hideInfoWindow();
                if (onMapClickListener != null)
                    onMapClickListener.onMapClick(latLng);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        marker.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
                    marker.showInfoWindow();
            }
        });
        markers.add(marker);
        addView(marker.view);
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        removeAllViews();
        markers.clear();
    }

    /** The visible markers. */
    public List<Marker> getDisplayedMarkers() {
        List<Marker> displayed = new ArrayList<>();
        for (Marker marker : markers)
            if (marker.isVisible())
                displayed.add(marker);
        return displayed;
    }

    /** The plain map has only one look. */
    public void setMapType(int type) {
    }

    /** The plain map draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        requestLayout();
        if (onCameraChangeListener != null)
            onCameraChangeListener.onCameraChange(camera);
    }

    /** Moves at once: there is no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /** Shows the adapter's window, or else its contents; without an adapter or a view no window is shown. */
    void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (infoWindowAdapter == null)
            return;
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null)
            view = infoWindowAdapter.getInfoContents(marker);
        if (view == null)
            return;
        // An adapter may hand out the same view each time, maybe still held by an earlier map.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null)
                    onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = view;
        infoWindowMarker = marker;
        addView(view);
    }

    private void hideInfoWindow() {
        if (infoWindow != null)
            removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** Markers and the info window take their own size. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Marker marker : markers) {
            // The icon's bottom centre sits on the marker's position.
            int x = centreX() + (int) ((marker.getPosition().longitude - camera.target.longitude) * scale());
            int y = centreY() - (int) ((marker.getPosition().latitude - camera.target.latitude) * scale());
            int width = marker.view.getMeasuredWidth();
            marker.view.layout(x - width / 2, y - marker.view.getMeasuredHeight(), x - width / 2 + width, y);
        }
        if (infoWindow != null) {
            // The window's bottom centre sits on the marker's info window anchor.
            View icon = infoWindowMarker.view;
            int x = icon.getLeft() + (int) (infoWindowMarker.infoWindowAnchorU * icon.getWidth());
            int y = icon.getTop() + (int) (infoWindowMarker.infoWindowAnchorV * icon.getHeight());
            int width = infoWindow.getMeasuredWidth();
            infoWindow.layout(x - width / 2, y - infoWindow.getMeasuredHeight(), x - width / 2 + width, y);
        }
    }

    /** Pixels per degree. */
    private double scale() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    private int centreX() {
        return (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
    }

    private int centreY() {
        return (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
    }
}

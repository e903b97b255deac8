// Stand-in for Google Maps' UiSettings: the plain map has no buttons or gestures to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}

// Stand-in for Google Maps' BitmapDescriptor: wraps a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read by the map stand-in, which shows the icon in a marker's view. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

// Stand-in for android-maps-extensions' Polyline: the app declares a route line but never draws one.
package com.androidmapsextensions;

public interface Polyline {
    boolean isVisible();

    void remove();
}

/*
 * Holds three padding values for placing elements on the map: top, bottom while the menu is shown,
 * and plain bottom. All three are fixed in the constructor.
 */
package com.evririo.android.mk.ui.maps;

class MapElementsPosition {

    public final int paddingTop;
    final int paddingBottomWithMenu;
    public final int paddingBottom;

    MapElementsPosition(int paddingTop, int paddingBottomWithMenu, int paddingBottom) {
        this.paddingTop = paddingTop;
        this.paddingBottomWithMenu = paddingBottomWithMenu;
        this.paddingBottom = paddingBottom;
    }
}

package com.evririo.android.mk.ui.list;

/**
 * Holds the listener of the filter menu; no screen shows a filter menu yet.
 */
public class FilterListMenuFragment {

    public interface OnFilterMenuListener {
        void onSearchAction();
    }
}

package com.evririo.android.mk.ui.list;

/**
 * Kinds of menu shown above a list; the names are the menu fragments' tags.
 */
public enum ListMenu {
    SEARCH_MENU,
    FILTER_MENU
}

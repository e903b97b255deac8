package com.evririo.android.mk.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Base fragment for project
 *
 */
public class BaseFragment extends Fragment implements Syncable {

    /**
     * @param i {@link Intent} that we want to check
     * @param extraName extra name
     * @return true if extra is in Intent
     */
    protected static boolean intentHasExtraData(Intent i, String extraName) {
        // i must not be null. An extra put with a null value still counts as present, since only
        // the key is checked.
        return i.hasExtra(extraName);
    }

    /*
        When sync has ended it informs all fragments
        implementing {@link Syncable} that they should update UI
        if they are active
    */
    @Override public void onDataSyncEnd() { }
}

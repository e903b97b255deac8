package com.evririo.android.mk.utils;

/**
 * Interface that marks that data synchronization happened
 *
 */
public interface Syncable {
    /**
     * Called when synchronization is over.
     */
    void onDataSyncEnd();
}

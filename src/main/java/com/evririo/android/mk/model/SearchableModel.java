package com.evririo.android.mk.model;

/**
 * Interface to generalise searchable models for recent search purpose
 */
public interface SearchableModel {
    long getLatestSearchTimestamp();
}

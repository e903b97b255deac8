package com.evririo.android.mk.ui.details;

import android.support.v4.app.Fragment;

/**
 * Policeman search by address; PoliceStationDetailsActivity titles it "ADRES".
 */
public class PolicemanSearchByAddressFragment extends Fragment {
}

package com.evririo.android.mk.ui.details;

import android.support.v4.app.Fragment;

/**
 * Policeman search by name; PoliceStationDetailsActivity titles it "IMIĘ I NAZWISKO".
 */
public class PolicemanSearchByNameFragment extends Fragment {
}

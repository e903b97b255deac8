package com.evririo.android.mk.ui.list;

import android.app.Activity;
import android.os.Bundle;

import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.ui.favourites.adapter.SimplePoliceStationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the station list. Its rows are kept in the saved state, so a recreated list shows
 * them again without a new load.
 */
public class PoliceStationListAdapter extends SimplePoliceStationListAdapter {

    private static final String ITEMS_KEY = "policeStationListItems";

    public PoliceStationListAdapter(Activity activity, List<PoliceStationTO> policeStations) {
        super(activity, policeStations);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(ITEMS_KEY, new ArrayList<>(getItems()));
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        final ArrayList<PoliceStationTO> items = (ArrayList<PoliceStationTO>) savedInstanceState.getSerializable(ITEMS_KEY);
        if (items != null) {
            setItems(items);
            notifyDataSetChanged();
        }
    }
}

/*
 * Adapter for a recent-searches list that mixes Location and Policeman items in a single row
 * layout. getItemView reuses row views by keeping a ViewHolder in each view's tag, and the holder
 * fills the row differently for each item type. A policeman row also looks up its station through
 * PoliceStationsDAO. getItemId prefers the stored location id and falls back to the list position.
 */
package com.evririo.android.mk.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SearchableModel;
import com.evririo.android.mk.utils.BaseAdapter;
import com.evririo.android.mk.utils.Utils;

import java.util.List;

public class RecentSearchesAdapter extends BaseAdapter<SearchableModel> {

    public RecentSearchesAdapter(Activity activity, List<SearchableModel> items) {
        super(activity, items);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent,
                            LayoutInflater inflater, Context context) {

        ViewHolder viewHolder;

        // A row is inflated only when the list offers no recycled view; the holder is kept in the
        // tag so later reuse skips the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_police_station_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(getItem(position), position);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Starts from the position so that items without a positive id, or of any other type,
        // still get an id. For example, a Location with id 0 at position 3 yields 3, and one with
        // id 17 yields 17.
        long id = position;

        Object object = getItem(position);

        if (object instanceof Location) {
            Location location = (Location) object;
            if (location.getId() > 0) {
                id = location.getId();
            }
        } else if (object instanceof Policeman) {
            Policeman policeman = (Policeman) object;
            // A policeman reports its location id, so it gets the same item id as the Location of
            // its station.
            if (policeman.getLocationId() > 0) {
                id = policeman.getLocationId();
            }
        }

        return id;
    }

    static class ViewHolder {
        @BindView(R.id.police_station_main_layout)
        FrameLayout policeStationMainLayout;
        @BindView(R.id.police_station_name)
        TextView policeStationName;
        @BindView(R.id.police_station_address)
        TextView policeStationAddress;
        @BindView(R.id.distance)
        TextView distance;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * An item that is neither a Location nor a Policeman leaves a recycled row showing
         * whatever it displayed before.
         */
        void fill(Object object, int position) {
            if (object instanceof Location) {
                PoliceStationTO to = ((Location) object).toPoliceStationTO(false, null);
                fillPoliceStationRow(to, position);
            } else if (object instanceof Policeman) {
                Policeman policeman = (Policeman) object;

                fillPolicemanRow(policeman, position);
            }
        }

        private void fillPolicemanRow(Policeman policeman, int position) {
            policeStationName.setText(Utils.getNameFromRankId(policeman.getRankId())
                    + " " + policeman.getFirstName() + " " + policeman.getLastName());
            // Distance is hidden on both kinds of row, so recent-search rows never show it.
            distance.setVisibility(View.GONE);

            // The station is looked up through the DAO singleton each time a policeman row is
            // bound.
            PoliceStationTO to = PoliceStationsDAO.getInstance()
                    .selectPoliceStationByLocationId(policeman.getLocationId(), null);

            policeStationAddress.setText(to.getCity());
            policeStationAddress.setText(to.getPoliceStationName());

            // Odd positions get the blue selector and even ones the white selector, which
            // alternates the row colours; for example, position 3 is blue. The background is set
            // on every bind, so a recycled row never keeps its old colour.
            if (position % 2 == 1) {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_blue_selector);
            } else {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_white_selector);
            }
        }

        private void fillPoliceStationRow(PoliceStationTO to, int position) {
            policeStationName.setText(to.getPoliceStationName());

            policeStationAddress.setText(to.getStreet());

            distance.setVisibility(View.GONE);

            if (position % 2 == 1) {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_blue_selector);
            } else {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_white_selector);
            }
        }
    }
}

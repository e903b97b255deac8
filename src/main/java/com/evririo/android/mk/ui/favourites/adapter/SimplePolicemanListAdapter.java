/*
 * List adapter for favourite policemen, built on the app's BaseAdapter and recycling rows like the
 * station adapter. New rows are inflated from item_policeman_list and tagged with a ViewHolder,
 * and recycled rows reuse the tagged holder. fill builds each row from the policeman and from the
 * police station that PoliceStationsDAO finds for the policeman's location id.
 */
package com.evririo.android.mk.ui.favourites.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.utils.BaseAdapter;
import com.evririo.android.mk.utils.Utils;

import java.util.List;

public class SimplePolicemanListAdapter extends BaseAdapter<Policeman> {

    public SimplePolicemanListAdapter(Activity activity, List<Policeman> policemen) {
        super(activity, policemen);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater,
                               Context context) {
        final ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_policeman_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(getItem(position), position);
        return convertView;
    }

    @Override
    public long getItemId(int i) {
        final Policeman policeman = getItem(i);
        return policeman != null && policeman.getLocationId() >= 0 ? policeman.getLocationId() : i;
    }


    static class ViewHolder {
        @BindView(R.id.police_station_main_layout)
        View policeStationMainLayout;

        @BindView(R.id.police_station_name)
        TextView policeStationName;

        @BindView(R.id.police_station_address)
        TextView policeStationAddress;

        @BindView(R.id.police_station_address2)
        TextView policeStationAddress2;

        @BindView(R.id.distance)
        TextView distance;

        ViewHolder(View contentView) {
            ButterKnife.bind(this, contentView);
        }

        /**
         * The title is the rank name from Utils.getNameFromRankId, then the first name, then the
         * last name, joined by single spaces. Distance and the second address line are hidden for
         * every policeman row. Each bind runs a DAO lookup of the station by location id.
         */
        void fill(Policeman policeman, int position) {
            policeStationName.setText(Utils.getNameFromRankId(policeman.getRankId()) + " " + policeman.getFirstName() + " " + policeman.getLastName());
            distance.setVisibility(View.GONE);
            PoliceStationTO policeStation = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(policeman.getLocationId(), null);
            policeStationAddress.setText(policeStation.getCity());
            policeStationAddress.setText(policeStation.getPoliceStationName());
            policeStationAddress2.setVisibility(View.GONE);
            // Same alternating backgrounds as the station list: odd positions blue, even positions
            // white.
            if(position % 2 == 1) {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_blue_selector);
            } else {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_white_selector);
            }
        }
    }
}

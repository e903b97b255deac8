/*
 * List adapter for favourite police stations, built on the app's BaseAdapter. getItemView reuses
 * row views: a new row is inflated from item_police_station_list and stores a new ViewHolder as
 * its tag, while a recycled row gets its holder back from the tag. fill then writes the station's
 * name, street, optional distance and alternating background into the holder's views.
 */
package com.evririo.android.mk.ui.favourites.adapter;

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
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.utils.BaseAdapter;

import java.util.List;

public class SimplePoliceStationListAdapter extends BaseAdapter<PoliceStationTO> {

    public SimplePoliceStationListAdapter(Activity activity, List<PoliceStationTO> policeStations) {
        super(activity, policeStations);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater,
                               Context context) {
        final ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_police_station_list, parent, false);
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
        final PoliceStationTO policeStationTO = getItem(i);
        return policeStationTO != null && policeStationTO.getLocationId() >= 0 ? policeStationTO.getLocationId() : i;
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

        ViewHolder(View contentView) {
            ButterKnife.bind(this, contentView);
        }

        /**
         * The distance view is hidden whenever isDistance is false, so a recycled row never keeps
         * an earlier station's distance. Odd positions get the blue selector and even positions
         * the white one, so rows 0, 1, 2 are white, blue, white. Both branches set a background,
         * so a recycled row never keeps the wrong colour.
         */
        void fill(PoliceStationTO policeStation, int position) {
            policeStationName.setText(policeStation.getPoliceStationName());
            policeStationAddress.setText(policeStation.getStreet());
            if(policeStation.isDistance()) {
                distance.setVisibility(View.VISIBLE);
                distance.setText(policeStation.getDistanceKmString());
            } else{
                distance.setVisibility(View.GONE);
            }
            if(position % 2 == 1) {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_blue_selector);
            } else {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_white_selector);
            }
        }
    }
}

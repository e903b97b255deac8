/*
 * Supplies the whole info window for police station map markers. It fills one view, inflated in
 * the constructor, with the PoliceStationTO attached to the marker. The same view and holder serve
 * every marker, so each call overwrites the text left by the previous one. getInfoContents returns
 * null because getInfoWindow always returns a view.
 */
package com.evririo.android.mk.ui.maps;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.PoliceStationTO;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

/**
 * Custom info window adapter embedded into {@link GoogleMap} object. Will be called
 * when user triggers onClick event on google map marker. Windows will display
 * custom view based on {@link PoliceStationTO} data.
 *
 * @see #getInfoWindow(Marker)
 * @see #getInfoContents(Marker)
 **/
class PoliceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{

    private final View convertView;

    private final ViewHolder viewHolder;

    PoliceInfoWindowAdapter(final Activity activity)
    {
        // Inflated once with no parent; the map takes the returned view and lays it out itself.
        convertView = activity.getLayoutInflater().inflate(R.layout.item_custom_police_station_map_marker_info, null, false);
        viewHolder = new ViewHolder(convertView);
    }

    @Override
    public View getInfoWindow(final com.androidmapsextensions.Marker marker)
    {
        ViewHolder lViewHolder = viewHolder;
        if (lViewHolder == null)
        {
            lViewHolder = new ViewHolder(convertView);
        }
        lViewHolder.fill(marker);
        // A non-null view here makes the map use it as the entire window, frame included.
        return convertView;
    }

    @Override
    public View getInfoContents(final com.androidmapsextensions.Marker marker)
    {
        // The map consults this only when getInfoWindow returns null.
        return null;
    }

    static class ViewHolder
    {

        @BindView(R.id.police_station_name)
        TextView policeStationName;

        @BindView(R.id.police_station_street)
        TextView policeStationStreet;

        @BindView(R.id.police_station_postcode_and_city)
        TextView policeStationPostcodeAndCity;

        @BindView(R.id.distance)
        TextView distance;

        ViewHolder(final View view)
        {
            ButterKnife.bind(this, view);
        }

        final void fill(final Marker marker)
        {
            // When the marker carries no station, the view keeps the previous marker's text.
            final PoliceStationTO policeStation = marker.getData();
            if (policeStation != null)
            {
                policeStationName.setText(policeStation.getPoliceStationName());
                policeStationStreet.setText(policeStation.getStreet());
                policeStationPostcodeAndCity.setText(policeStation.getPostcodeAndCity());
                // GONE removes the distance field from the layout, so stations without a distance
                // show no empty line.
                if (policeStation.isDistance())
                {
                    distance.setVisibility(View.VISIBLE);
                    distance.setText(policeStation.getDistanceKmString());
                } else
                {
                    distance.setVisibility(View.GONE);
                }
            }
        }

    }

}

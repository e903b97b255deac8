/*
 * Fills list rows for search results, each pairing a policeman with a district. getItemView reuses
 * a row's tagged ViewHolder, or inflates and binds a new one, and then calls fill. fill shows the
 * rank and name in the second line, builds the district's address into the first line, and queues
 * a parity note to run after layout. It then looks up a station distance from the stored user
 * position and alternates row backgrounds by position. getItemId prefers the policeman's location
 * id over the position.
 */
package com.evririo.android.mk.ui.details;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.District;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.utils.BaseAdapter;
import com.evririo.android.mk.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddressSearchResultsAdapter extends BaseAdapter<PoliceManSearchResultFragment.SearchResult> {

    /**
     * Passed to each row's fill for the distance lookup; it stays null when no position was given.
     */
    private LatLng userPosition = null;

    public AddressSearchResultsAdapter(Activity activity, List<PoliceManSearchResultFragment.SearchResult> items, LatLng userPos) {
        super(activity, items);
        if (userPos != null)
            this.userPosition = userPos;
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

        ViewHolder(final View row) {
            ButterKnife.bind(this, row);
        }

        /**
         * pos is used only to choose the row's background stripe.
         */
        void fill(final PoliceManSearchResultFragment.SearchResult m, final int pos, LatLng userPosition) {
            policeStationName.setText(Utils.getNameFromRankId(m.policeman.getRankId()) + " " + m.policeman.getFirstName() + " " + m.policeman.getLastName());
            policeStationAddress2.setVisibility(View.VISIBLE);
            // The name is copied here because policeStationName is overwritten with the district
            // address just below.
            policeStationAddress2.setText(policeStationName.getText());
            {
                StringBuilder building = new StringBuilder();

                final District district = m.district;

                final StringBuilder temp = new StringBuilder();

                // The street name and a space are always appended; only when it is empty does the
                // city follow. With street "Main", from "2" and to "10" this gives "Main 2-10";
                // with no street, city "Town", from "1" and to "9" it gives " Town 1-9" before
                // trimming.
                temp.append(district.getStreetName()).append(" ");

                if(TextUtils.isEmpty( district.getStreetName())) {
                    temp.append(district.getCity());
                    if (!TextUtils.isEmpty(district.getStreetFrom())) {
                        temp.append(" ");
                    }
                }

                if (!TextUtils.isEmpty(district.getStreetFrom())) {
                    temp.append(district.getStreetFrom());
                }
                if (!TextUtils.isEmpty(district.getStreetTo())) {
                    temp.append("-").append(district.getStreetTo());
                }

                // Trimming removes the leading space left when the street name is empty, plus any
                // trailing space.
                building.append(StringUtils.trim(temp.toString()));
                policeStationName.setText(building.toString());
                // A posted step below runs only while the row still shows this district.
                policeStationName.setTag(district);

                // The parity note is added after layout, on a new line unless the text already wraps to 2-3 lines
                switch (StringUtils.trimToEmpty(district.getStreetType())) {
                    case "all":
                        break;
                    case "even": {
                        policeStationName.post(new Runnable() {
                            @Override
                            public void run() {
                                if (policeStationName.getTag() != district) return;
                                // The line count comes from the already laid-out address text: at
                                // 2 or 3 lines the note goes on the same line, otherwise (1 line,
                                // or 4 or more) it starts a new line. The note is appended to the
                                // shared temp builder, and the text is rebuilt from it.
                                final int lineCount = policeStationName.getLayout().getLineCount();
                                if (lineCount == 2 || lineCount == 3) {
                                    temp.append(" ").append("(nr parzyste)");
                                } else {
                                    temp.append(" ").append("\n").append("(nr parzyste)");
                                }
                                building.setLength(0);
                                building.append(StringUtils.trim(temp.toString()));
                                policeStationName.setText(building.toString());
                            }
                        });
                    }
                    break;
                    case "odd": {
                        policeStationName.post(new Runnable() {
                            @Override
                            public void run() {
                                if (policeStationName.getTag() != district) return;
                                // Same steps as the even case, with the odd-number note.
                                final int lineCount = policeStationName.getLayout().getLineCount();
                                if (lineCount == 2 || lineCount == 3) {
                                    temp.append(" ").append("(nr nieparzyste)");
                                } else {
                                    temp.append(" ").append("\n").append("(nr nieparzyste)");
                                }
                                building.setLength(0);
                                building.append(StringUtils.trim(temp.toString()));
                                policeStationName.setText(building.toString());
                            }
                        });
                    }
                    break;
                }
            }
            PoliceStationTO stationTO;
            try {
                // Any failure here, including a null station that then throws on
                // getDistanceKmString, is caught and hides the distance view.
                stationTO = PoliceStationsDAO.getInstance().selectPoliceStationByLocationIdAsync(m.policeman.getLocationId(),userPosition);
                Log.e("station",""+stationTO);
                distance.setVisibility(View.VISIBLE);
                    distance.setText(stationTO.getDistanceKmString());
            } catch (Throwable e) {
                distance.setVisibility(View.GONE);
            }

            // Position 0 gets white, 1 blue, 2 white, and so on.
            if (pos % 2 == 1) {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_blue_selector);
            } else {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_white_selector);
            }
        }
    }

    @Override
    public void setItems(List<PoliceManSearchResultFragment.SearchResult> items) {
        super.setItems(items);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Context context) {
        final ViewHolder holder;
        View row = convertView;
        // A new row is inflated and bound once and keeps its holder in its tag, so recycled rows
        // skip the view lookups.
        if (row == null) {
            row = inflater.inflate(R.layout.item_policeman_list, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.fill(getItem(position), position, userPosition);

        return row;
    }

    @Override
    public long getItemId(int position) {
        final PoliceManSearchResultFragment.SearchResult item = getItem(position);
        // If the item is non-null and its location id is 0 or more, that id is returned; otherwise
        // the position is used, so an id of -1 at position 4 gives 4. Two results with the same
        // location share an id.
        return item != null && item.policeman.getLocationId()>=0 ? item.policeman.getLocationId() : position;
    }
}

/*
 * Shows Policeman rows in a list and filters them by a typed query. getItemView recycles rows
 * through a ViewHolder whose fill method writes the name, the city or station, the district lines
 * and the distance. The filter searches originalItems, which setItems or setUnmanagedItems must
 * fill first, and it stores the query in lastQuery. publishResults then replaces the inherited
 * items list on the UI thread and posts a SearchResultEvent that says whether anything matched.
 * The address, fromSearch and fromCommand flags are passed into every fill call and choose what
 * each row shows.
 */
package com.evririo.android.mk.ui.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evririo.android.mk.Events;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.District;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.utils.BaseAdapter;
import com.evririo.android.mk.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class PolicemanListAdapter extends BaseAdapter<Policeman> implements Filterable {

    /**
     * When true, rows show the district street lines; when false, they show the city or the
     * station name.
     */
    private final boolean address;
    /**
     * The unfiltered source list for the filter. It stays null until setItems or setUnmanagedItems runs,
     * and performFiltering iterates it, so one of those must be called before any filtering.
     */
    private List<Policeman> originalItems;

    private LatLng userPosition;
    private String lastQuery;

    private PolicemanFilter filter = new PolicemanFilter();
    /**
     * Both flags can only be switched on; they choose the text written in fill and whether
     * publishResults removes duplicates.
     */
    boolean fromSearch = false;
    boolean fromCommand = false;
    private Filter.FilterListener listener;

    /**
     * Items are copied out of Realm into detached objects before BaseAdapter gets them;
     * originalItems stays null here.
     */
    public PolicemanListAdapter(Activity activity, Filter.FilterListener listener, List<Policeman> items, boolean address, LatLng userPosition) {
        super(activity, Realm.getDefaultInstance().copyFromRealm(items));
        this.filter = new PolicemanFilter();
        this.listener = listener;
        this.address = address;
        this.userPosition = userPosition;
    }



    public void setFromSearch() {
        fromSearch = true;
    }

    public void setFromCommand() {
        fromCommand = true;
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

        ViewHolder(View rowView) {
            ButterKnife.bind(this, rowView);
        }

        /**
         * Fills one row. The name line joins the text from Utils.getNameFromRankId with the first
         * and last name, and the address line starts as the city of the policeman's station. The
         * flags then overwrite these texts as traced below.
         */
        void fill(Policeman item, int position, boolean address, LatLng userPosition, boolean fromSearch, boolean fromCommand) {
            policeStationName.setText(Utils.getNameFromRankId(item.getRankId()) + " " + item.getFirstName() + " " + item.getLastName());
            // This lookup passes a null position, and only the station's city and name are read
            // from it; the distance comes from the second lookup below.
            final PoliceStationTO policemanStation = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(item.getLocationId(), null);
            policeStationAddress.setText(policemanStation.getCity());

            if (address) {
                policeStationAddress2.setVisibility(View.VISIBLE);
                // In address mode the second line takes the rank-and-name text, and the district
                // lines then overwrite the name view; with no districts the name view keeps the
                // rank-and-name text.
                policeStationAddress2.setText(policeStationName.getText());


                final RealmList<District> districts = item.getDistricts();

                // The lines of all districts are kept, one below the other.
                final StringBuilder line = new StringBuilder();
                // Example: a district with street Main, from 1 and to 10 appends "Main 1-10" and a
                // newline; a following district with only street Oak appends "Oak " and a newline
                // beneath it.
                for (final District district : districts) {
                    line.append(district.getStreetName()).append(" ");

                    if (!TextUtils.isEmpty(district.getStreetFrom())) {
                        line.append(district.getStreetFrom());
                    }

                    if (!TextUtils.isEmpty(district.getStreetTo())) {
                        line.append("-").append(district.getStreetTo());
                    }

                    line.append("\n");
                    policeStationName.setText(line.toString());

                }

            } else {
                // Collects each non-empty district city once, in first-seen order, and joins them
                // with ", "; strip removes the trailing separator, so the cities A, A, B give "A,
                // B".
                if (fromSearch) {
                    final RealmList<District> districts = item.getDistricts();
                    final Set<String> cities = new LinkedHashSet<>();
                    final StringBuilder sb = new StringBuilder();
                    for (final District district : districts) {
                        if (!StringUtils.isEmpty(district.getCity())) {
                            cities.add(district.getCity());
                        }
                    }
                    for (final String city : cities) {
                        sb.append(city).append(", ");
                    }

                    policeStationAddress.setText(StringUtils.strip(sb.toString(), ", "));
                }

                // Without fromCommand, the station name replaces whatever the address line held,
                // including the city list above.
                if (!fromCommand) {
                    policeStationAddress.setText(policemanStation.getPoliceStationName());
                }
                policeStationAddress2.setVisibility(View.GONE);

            }

            // Any Throwable from the lookup or from reading the distance hides the distance view
            // instead of failing the row.
            try {
                final PoliceStationTO policeStationTO = PoliceStationsDAO.getInstance().selectPoliceStationByLocationIdAsync(item.getLocationId(), userPosition);
                Log.e("station", "" + policeStationTO);
                distance.setVisibility(View.VISIBLE);
                distance.setText(policeStationTO.getDistanceKmString());
            } catch (Throwable e) {
                distance.setVisibility(View.GONE);
            }

            // Odd positions get the blue selector and even positions the white one, so the rows
            // alternate.
            if (position % 2 == 1) {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_blue_selector);
            } else {
                policeStationMainLayout.setBackgroundResource(R.drawable.mk_police_station_list_white_selector);
            }
        }

    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Context context) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder is kept in the
        // view's tag, so reused rows skip the ButterKnife lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_policeman_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fill(getItem(position), position, address, userPosition, fromSearch, fromCommand);

        return convertView;
    }

    @Override
    public void setItems(List<Policeman> items) {
        // Both lists are separate detached copies taken from one Realm instance, so the shown list
        // and the filter source never share objects, and both stay usable after the close below.
        final Realm realm = Realm.getDefaultInstance();
        super.setItems(realm.copyFromRealm(new ArrayList<>(items)));
        originalItems = realm.copyFromRealm(items);
        realm.close();
    }

    public void setUnmanagedItems(List<Policeman> items) {
        // Only the shown list is copied; originalItems is the caller's own list, so later changes
        // to that list change what the filter searches.
        super.setItems(new ArrayList<>(items));
        originalItems = items;
    }

    @Override
    public PolicemanFilter getFilter() {
        return filter;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("LAST_QUERY", lastQuery);
    }


    @Override
    public long getItemId(int position) {
        final Policeman item = getItem(position);
        // Returns the location id when it is non-negative and the position otherwise: an item with
        // location 12 gets id 12, and a null item at position 3 gets 3. Policemen of the same
        // location share an id.
        return item != null && item.getLocationId() >= 0 ? item.getLocationId() : position;
    }

    public class PolicemanFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            final ArrayList<Policeman> filteredList = new ArrayList<>();

            // A null or whitespace-only query matches every original item and resets lastQuery to
            // empty.
            if (constraint == null || constraint.toString().trim().isEmpty()) {
                lastQuery = "";
                filteredList.addAll(originalItems);
                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                lastQuery = constraint.toString().toLowerCase();

                for (final Policeman item : originalItems) {

                    // sb keeps growing across districts, so each check sees the name plus every
                    // district so far. An item is added once, at the first check that matches.
                    final StringBuilder sb = new StringBuilder();
                    if (!StringUtils.isEmpty(item.getFirstName())) {
                        sb.append(item.getFirstName());
                    }
                    if (!StringUtils.isEmpty(item.getLastName())) {
                        sb.append(" ").append(item.getLastName());
                    }
                    final RealmList<District> districts = item.getDistricts();
                    for (final District district : districts) {
                        if (!StringUtils.isEmpty(district.getCity())) {
                            sb.append(district.getCity());
                        }
                        if (!StringUtils.isEmpty(district.getStreetName())) {
                            sb.append(" ").append(district.getStreetName());
                        }
                        if (!StringUtils.isEmpty(district.getStreetFrom())) {
                            sb.append(" ").append(district.getStreetFrom());
                        }
                        if (!StringUtils.isEmpty(district.getStreetTo())) {
                            sb.append("-").append(district.getStreetTo());
                        }

                        // Both sides are lowercased and passed through
                        // Utils.replacePolishCharacters before the plain substring test, so
                        // differences in letter case never block a match.
                        final String searchText = Utils.replacePolishCharacters(sb.toString().toLowerCase());
                        final String query = Utils.replacePolishCharacters(lastQuery.toLowerCase());

                        if (StringUtils.contains(searchText, query) && !filteredList.contains(item)) {
                            filteredList.add(item);
                        }
                    }

                    // This last test covers items with no districts, where only the name is
                    // searched.
                    final String searchText = Utils.replacePolishCharacters(sb.toString().toLowerCase());
                    final String query = Utils.replacePolishCharacters(lastQuery.toLowerCase());
                    if (StringUtils.contains(searchText, query) && !filteredList.contains(item)) {
                        filteredList.add(item);
                    }
                }


                results.values = filteredList;
                results.count = filteredList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A zero count clears the list and posts an empty-result event.
            if (results.count > 0) {
                // The filtered list becomes the inherited items list, so the clears and additions
                // below act on that same list.
                items = (ArrayList<Policeman>) results.values;
                PolicemanListAdapter.this.notifyDataSetChanged();

                // LinkedHashSet drops policemen that Policeman.equals treats as the same and keeps
                // their order.
                if (fromSearch || fromCommand) {
                    Set<Policeman> hs = new LinkedHashSet<>();
                    hs.addAll(items);
                    // The list is emptied and the change is reported before the de-duplicated
                    // entries are added back, and it is reported once more after that.
                    items.clear();
                    PolicemanListAdapter.this.notifyDataSetChanged();
                    items.addAll(hs);
                    if (hs.isEmpty()) {
                        EventBus.getDefault().post(new Events.SearchResultEvent(true));
                    } else {
                        EventBus.getDefault().post(new Events.SearchResultEvent(false));
                    }
                    PolicemanListAdapter.this.notifyDataSetChanged();
                }
            } else {
                EventBus.getDefault().post(new Events.SearchResultEvent(true));
                // The empty event is posted before the list is cleared and the view invalidated.
                items.clear();
                PolicemanListAdapter.this.notifyDataSetInvalidated();
            }

        }
    }
}

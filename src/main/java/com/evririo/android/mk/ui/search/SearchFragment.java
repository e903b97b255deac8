/*
 * Shows an address search form with the recently searched locations and policemen listed below it.
 * setupRecentSearchesList inflates the form as the list's header, wires its fields and the region
 * autocomplete, and attaches a RecentSearchesAdapter. onResume reloads the recent searches from
 * Realm into that adapter, newest first. The search button requires at least one filled field,
 * logs the query to Answers when Fabric is running, and opens SearchResultActivity. Tapping a list
 * row opens either station details or the policeman screen, depending on the item type.
 */
package com.evririo.android.mk.ui.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.model.SearchableModel;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.SearchPolicemanActivity;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_search)
public class SearchFragment extends BaseFragment {

    /**
     * This field is injected, but the form fields below are not. They are read from the inflated
     * header, so they stay null until setupRecentSearchesList runs.
     */
    @ViewById(R.id.recent_searches_list)
    ListView recentListView;

    EditText city;
    AutoCompleteTextView region;
    EditText street;
    EditText houseNumber;
    RadioButton policemanSearchRadioButton;
    Button searchButton;

    @Click(R.id.back)
    void onMenuBackClick() {
        getActivity().onBackPressed();
    }

    @AfterViews
    public void setup() {
        // This must run first because it assigns city and searchButton, which the next lines
        // dereference.
        setupRecentSearchesList();

        city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard is hidden only on Done. Returning true marks every editor action as
                // handled, including ones other than Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // A failure to hide the keyboard is only logged, so the editor action
                        // still completes.
                        Utils.hideKeyboard(getActivity());
                    } catch (Throwable e) {
                        Timber.e(e);
                    }
                }

                return true;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list picks up searches recorded while the fragment was
        // not visible.
        refetchRecentSearches();
    }

    private void refetchRecentSearches() {
        // Does nothing when the view has been destroyed or the list has no adapter yet.
        if (recentListView != null && recentListView.getAdapter() != null) {
            ArrayList<SearchableModel> recentSearches = getRecentSearches();
            // Once a header is added, the ListView wraps the adapter in a HeaderViewListAdapter,
            // so the RecentSearchesAdapter has to be unwrapped before its items are replaced.
            RecentSearchesAdapter wrappedAdapter = (RecentSearchesAdapter)
                    ((HeaderViewListAdapter) recentListView.getAdapter()).getWrappedAdapter();
            wrappedAdapter.setItems(recentSearches);
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    private void setupRecentSearchesList() {

        ArrayList<SearchableModel> recentSearches = getRecentSearches();

        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.search_list_header, null);

        city = (EditText) header.findViewById(R.id.city);
        region = (AutoCompleteTextView) header.findViewById(R.id.region);
        street = (EditText) header.findViewById(R.id.street);
        houseNumber = (EditText) header.findViewById(R.id.house_number);
        policemanSearchRadioButton = (RadioButton) header.findViewById(R.id.policeman_radio_button);
        searchButton = (Button) header.findViewById(R.id.search);

        final String[] voievodeships = getContext().getResources().getStringArray(R.array.voievodeships);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_dropdown_item_1line, voievodeships);

        // A threshold of 1 makes region suggestions appear after the first typed character.
        region.setThreshold(1);

        region.setAdapter(adapter);

        // The header is added before setAdapter, which makes the ListView use the
        // HeaderViewListAdapter wrapper that refetchRecentSearches casts to.
        recentListView.addHeaderView(header);
        recentListView.setAdapter(new RecentSearchesAdapter(getActivity(), recentSearches));
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // Position 0 is the form header, so items start at 1; the wrapper's getItem maps i
                // onto the item list.
                if (i != 0) {//pointless to click header
                    Object object = adapterView.getAdapter().getItem(i);
                    if (getActivity() != null) {
                        if (object instanceof Location) {
                            Location location = (Location) object;
                            // Location rows start details for a result through the activity, so
                            // the result reaches it under SHOW_POLICE_STATION_DETAILS_REQUEST.
                            // Policeman rows start their screen directly, passing the station id
                            // and policeman id as extras.
                            Intent detailsIntent = PoliceStationDetailsActivity.newIntent(getActivity(), location.getId(), null);
                            getActivity().startActivityForResult(detailsIntent, MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST);
                        } else if (object instanceof Policeman) {
                            Intent detailsIntent = new Intent(getActivity(), SearchPolicemanActivity.class);
                            Policeman policeman = (Policeman) object;
                            detailsIntent.putExtra("policeStationIdKey", policeman.getLocationId());
                            detailsIntent.putExtra("policeman_id", policeman.getDzielnicowyId());
                            startActivity(detailsIntent);
                        }
                    }
                }
            }
        });
    }

    private ArrayList<SearchableModel> getRecentSearches() {
        Realm realm = Realm.getDefaultInstance();


        RealmQuery<Location> locationQuery = realm.where(Location.class);
        // Only records whose lastSearch field is non-zero are taken, for both types.
        RealmResults<Location> locations = locationQuery.notEqualTo("lastSearch", 0).findAll();

        RealmQuery<Policeman> policemanQuery = realm.where(Policeman.class);
        RealmResults<Policeman> policemen = policemanQuery.notEqualTo("lastSearch", 0).findAll();

        ArrayList<SearchableModel> searchables = new ArrayList<>(locations.size() + policemen.size());

        searchables.addAll(locations);
        searchables.addAll(policemen);

        // Orders by getLatestSearchTimestamp, largest first. For example, compare(900, 500)
        // returns -1, so 900 comes first, and equal timestamps keep their order because
        // Collections.sort is stable.
        Collections.sort(searchables, new Comparator<SearchableModel>() {
            @Override
            public int compare(SearchableModel searchableModel1, SearchableModel searchableModel2) {
                long timestamp1 = searchableModel1.getLatestSearchTimestamp();
                long timestamp2 = searchableModel2.getLatestSearchTimestamp();
                if (timestamp1 == timestamp2)
                    return 0;
                if (timestamp1 > timestamp2)
                    return -1;
                return 1;

            }
        });

        return searchables;

    }

    void onSearchClick() {
        // Stops when the fragment has no context, or when MainActivity.showInfo returns true.
        if (getContext() == null || MainActivity.showInfo(getContext())) return;

        if (!validateData()) return;

        Utils.hideKeyboard(getActivity());

        // The event is logged only when Fabric is initialized. The query joins street, house
        // number and city with spaces and leaves out region.
        if (Fabric.isInitialized()) {
            Answers.getInstance().logSearch(new SearchEvent()
                    .putQuery(street.getText().toString() + " " + houseNumber.getText().toString() + " " + city.getText().toString()));
        }

        getDataAndOpenResultActivity();
    }

    private boolean validateData() {
        // The form is rejected only when all four fields are empty; a single non-empty field lets
        // the search proceed.
        if (TextUtils.isEmpty(street.getText())
                && TextUtils.isEmpty(city.getText())
                && TextUtils.isEmpty(houseNumber.getText())
                && TextUtils.isEmpty(region.getText())) {

            Toast.makeText(getActivity(), "Wpisz dane, które chcesz wyszukać", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void getDataAndOpenResultActivity() {
        // Street, city and region are lowercased, while the house number is passed as typed. The
        // policeman flag comes from the radio button.
        Intent answerIntent = new Intent(getActivity(), SearchResultActivity.class)
                .putExtra("TITLE_EXTRA", "ADRES")
                .putExtra("STREET_EXTRA", street.getText().toString().toLowerCase())
                .putExtra("HOUSE_NUMBER_EXTRA", houseNumber.getText().toString())
                .putExtra("CITY_EXTRA", city.getText().toString().toLowerCase())
                .putExtra("REGION_EXTRA", region.getText().toString().toLowerCase())
                .putExtra("IS_POLICEMAN_SEARCH_EXTRA", policemanSearchRadioButton.isChecked());

        // The result activity is started through the activity, so its result arrives there with
        // the same request code used for station details.
        if (getActivity() != null) {
            getActivity().startActivityForResult(answerIntent, MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST);
        }
    }
}

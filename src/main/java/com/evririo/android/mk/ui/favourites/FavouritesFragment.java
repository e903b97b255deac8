/*
 * Shows the user's favourite police stations and favourite policemen in two ListViews, with two
 * toggle buttons in a RadioGroup choosing which list is visible. Once the views are bound, setup
 * wires the toggles and builds both adapters from PoliceStationsDAO. onResume then reloads both
 * adapters' items, so favourites changed while the fragment was paused appear. Checking a toggle
 * goes through onToggle, which checks that button in its group and swaps which list is visible.
 * Tapping a row opens the policeman search screen or the station details screen for that item.
 */
package com.evririo.android.mk.ui.favourites;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.ui.details.SearchPolicemanActivity;
import com.evririo.android.mk.ui.favourites.adapter.SimplePoliceStationListAdapter;
import com.evririo.android.mk.ui.favourites.adapter.SimplePolicemanListAdapter;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_favourites)
public class FavouritesFragment extends BaseFragment {
    @ViewById(R.id.units_list)
    ListView unitsListView;
    @ViewById(R.id.policemen_list)
    ListView policemenListView;
    @ViewById(R.id.units_button)
    ToggleButton unitsButton;
    @ViewById(R.id.policemen_button)
    ToggleButton policemenButton;

    @ViewById(R.id.categories_radio_group)
    RadioGroup categoriesGroup;

    /**
     * Static and shared by every instance because it keeps no state. On a group change it checks
     * only the child whose id equals checkedId and unchecks all the others. Every child of the
     * group must be a ToggleButton, or the cast throws ClassCastException.
     */
    static final RadioGroup.OnCheckedChangeListener toggleListener =
            new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    for (int i = 0; i < group.getChildCount(); i++) {
                        final ToggleButton view = (ToggleButton) group.getChildAt(i);
                        view.setChecked(view.getId() == checkedId);
                    }
                }
            };

    @AfterViews
    void setup() {
        categoriesGroup.setOnCheckedChangeListener(toggleListener);
        // A checked toggle is made unclickable so tapping it again cannot uncheck it and leave no
        // list chosen. When the other toggle takes over, toggleListener unchecks this one, and it
        // becomes clickable again.
        unitsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onToggle(buttonView);
                }
                buttonView.setClickable(!isChecked);
            }
        });
        // Sets the units toggle to the same unclickable state the listener above gives a checked
        // toggle, without waiting for a check-change event.
        unitsButton.setClickable(false);

        policemenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onToggle(buttonView);
                }
                buttonView.setClickable(!isChecked);
            }
        });

        // Both adapters must be installed here, because the refetch methods called from onResume
        // skip any list that has no adapter.
        setupPolicemenList();
        setupUnitsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists reload from the DAO on every resume, not only when the view is first built.
        refetchUnits();
        refetchPolicemen();
    }

    /**
     * Replaces the adapter's items with the DAO's current favourite policemen, then tells the list
     * to redraw. The null checks turn this into a no-op when the view fields are not bound or were
     * cleared in onDestroyView. The cast relies on setupPolicemenList having installed this
     * adapter type.
     */
    private void refetchPolicemen() {
        if (policemenListView != null) {
            if (policemenListView.getAdapter() != null) {
                SimplePolicemanListAdapter adapter = (SimplePolicemanListAdapter) policemenListView.getAdapter();
                adapter.setItems(PoliceStationsDAO.getInstance().favouritePolicemen());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same refresh as refetchPolicemen, using the favourite police stations and the station
     * adapter.
     */
    private void refetchUnits() {
        if (unitsListView != null) {
            if (unitsListView.getAdapter() != null) {
                SimplePoliceStationListAdapter adapter = (SimplePoliceStationListAdapter) unitsListView.getAdapter();
                adapter.setItems(PoliceStationsDAO.getInstance().selectAllFavouritePoliceStations());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The view's parent must be the RadioGroup. Calling group.check fires toggleListener, which
     * unchecks the other toggle, and then the matching list is shown. An id other than the two
     * toggle ids changes no visibility.
     */
    public void onToggle(View view) {
        RadioGroup group = (RadioGroup) view.getParent();
        group.check(view.getId());

        switch (view.getId()) {
            case R.id.policemen_button:
                showPolicemenList();
                break;
            case R.id.units_button:
                showUnitsList();
                break;
        }
    }

    private void showPolicemenList() {
        unitsListView.setVisibility(View.GONE);
        policemenListView.setVisibility(View.VISIBLE);
    }

    private void showUnitsList() {
        policemenListView.setVisibility(View.GONE);
        unitsListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the back button in the layout to the activity's own back handling.
     */
    @Click(R.id.back)
    void onMenuBackClick() {
        getActivity().onBackPressed();
    }

    /**
     * Rows hold Policeman objects. A tap hides the keyboard, then starts SearchPolicemanActivity
     * with the policeman's location id under policeStationIdKey and its getDzielnicowyId value
     * under policeman_id.
     */
    private void setupPolicemenList() {
        final SimplePolicemanListAdapter adapter =
                new SimplePolicemanListAdapter(getActivity(), PoliceStationsDAO.getInstance().favouritePolicemen());
        policemenListView.setAdapter(adapter);
        policemenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the clicked list's adapter, not the one captured above. A
                // null item is ignored.
                Policeman policeman = (Policeman) parent.getAdapter().getItem(position);
                if (policeman != null) {
                    Utils.hideKeyboard(getActivity());
                    Intent goToPolicemanDetails = new Intent(getActivity(), SearchPolicemanActivity.class);
                    goToPolicemanDetails.putExtra("policeStationIdKey",
                            policeman.getLocationId());
                    goToPolicemanDetails.putExtra("policeman_id",
                            policeman.getDzielnicowyId());
                    startActivity(goToPolicemanDetails);
                }
            }
        });
    }

    /**
     * Station taps call startActivityForResult on the activity with
     * SHOW_POLICE_STATION_DETAILS_REQUEST, so the result goes to the activity's onActivityResult
     * and not to this fragment.
     */
    private void setupUnitsList() {
        final SimplePoliceStationListAdapter adapter =
                new SimplePoliceStationListAdapter(getActivity(),
                        PoliceStationsDAO.getInstance().selectAllFavouritePoliceStations());
        unitsListView.setAdapter(adapter);

        unitsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoliceStationTO selectedPoliceStation = (PoliceStationTO) parent.getAdapter().getItem(position);
                if (selectedPoliceStation != null) {
                    Intent intent =
                            PoliceStationDetailsActivity.newIntent(getActivity(),
                                    selectedPoliceStation.getLocationId(), null);
                    getActivity().startActivityForResult(intent, MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST);
                }
            }
        });
    }
}

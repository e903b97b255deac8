/*
 * Lists the policemen of one location, given by locationId, and lets the user search them. Once
 * the views exist, ui installs the top menu, shows the progress view and calls getContent, which
 * builds the adapter once and loads data through setData. setData merges the policemen of the
 * location and, for locations whose district value is not 1, the policemen of their district child
 * locations. It then fills the adapter and sets the empty or loading text. While the fragment is
 * resumed, EventBus delivers search queries, cancels and result events to it, and each finished
 * filter is reported to the current menu fragment.
 */
package com.evririo.android.mk.ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.evririo.android.mk.Events;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.ui.list.FilterListMenuFragment;
import com.evririo.android.mk.ui.list.ListMenu;
import com.evririo.android.mk.ui.list.ListMenuFragment;
import com.evririo.android.mk.ui.list.SearchListMenuFragment;
import com.evririo.android.mk.ui.list.SearchPolicemanMenuFragment;
import com.evririo.android.mk.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class PolicemanListFragment extends ListFragment implements FilterListMenuFragment.OnFilterMenuListener,Filter.FilterListener {

    /**
     * A zero latitude or longitude counts as no user position in ui.
     */
    @FragmentArg
    double latitude = 0;
    @FragmentArg
    double longitude = 0;
    private PolicemanListAdapter adapter;
    @FragmentArg
    long locationId;


    private TextView internalEmpty;
    private View progress;
    private ListMenuFragment menuFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_policeman_list2, container, false);
        internalEmpty = (TextView) rootView.findViewById(R.id.internalEmpty);
        progress = rootView.findViewById(R.id.progressContainer);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained across configuration changes, because Android
        // refuses to retain nested fragments.
        setRetainInstance(getParentFragment() == null);
    }

    @AfterViews
    void ui() {
        // The search-policeman menu is added only when no menu has been set yet.
        if (menuFragment == null) {
            setMenu(SearchPolicemanMenuFragment.newInstance());
        }

        progress.setVisibility(View.VISIBLE);

        // Both coordinates must be non-zero: latitude 0 with longitude 21 still gives a null
        // position.
        if (latitude != 0 && longitude != 0) {
            getContent(new LatLng(latitude, longitude));
        } else {
            getContent(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment subscribes only between onResume and onPause, so events posted while it is
        // paused never reach it.
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchResultsEvent(Events.SearchResultEvent event) {
        if (event.isEmpty()) {
            internalEmpty.setVisibility(View.VISIBLE);
        } else {
            internalEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void getContent(LatLng userPosition) {
        if (adapter == null) {
            // The adapter is built once, with an empty list and both flags set. Later calls, such
            // as when a retained instance gets a new view, only reattach it, keeping the position
            // chosen the first time.
            adapter = new PolicemanListAdapter(getActivity(), this, new ArrayList<Policeman>(), false, userPosition);
            adapter.setFromCommand();
            adapter.setFromSearch();
            loadContent();
        } else {
            setListAdapter(adapter);
        }
    }

    Task<RealmResults<Policeman>> readDataAsync() {
        Log.e("PolicemanList", "readDataAsync start");
        final TaskCompletionSource<RealmResults<Policeman>> tcs = new TaskCompletionSource<RealmResults<Policeman>>();
        final RealmResults<Policeman> policemen = PoliceStationsDAO.getInstance().policemansForStation(locationId);
        // The listener handles only the first change: it completes the task, fills the list and
        // removes itself, so a later change cannot set the task's result a second time.
        policemen.addChangeListener(new RealmChangeListener<RealmResults<Policeman>>() {
            @Override
            public void onChange(RealmResults<Policeman> elements) {
                tcs.setResult(elements);
                setData(elements);

                Log.e("PolicemanList", "readDataAsync element");

                policemen.removeChangeListener(this);
            }
        });
        Log.e("PolicemanList", "readDataAsync end");
        return tcs.getTask();
    }

    private void loadContent() {
        initData();
    }

    void initData() {
        // The results go straight to setData; if they are still empty when read, setData shows the
        // loading state.
        final RealmResults<Policeman> realmResults = PoliceStationsDAO.getInstance().selectPolicemansByLocationIdAsync(locationId);

       setData(realmResults);

    }

    private boolean setData(RealmResults<Policeman> realmResults){
        final Realm defaultInstance = Realm.getDefaultInstance();

        // The LinkedHashSet keeps first-seen order and drops policemen that equals treats as the
        // same, including those that appear again under child locations.
        final Set<Policeman> set = new LinkedHashSet<>(defaultInstance.copyFromRealm(realmResults));
        final Location location = LocationDAO.getInstance().selectLocationByIdAsync(locationId);
        // A location whose district value is not 1 also gathers the policemen of its child
        // locations whose district value is 1.
        if(location.getDistrict() != 1) {
            final RealmResults<Location> childLocations = defaultInstance.where(Location.class)
                    .equalTo("parentId", location.getLocationId())
                    .equalTo("district", 1)
                    .findAll();

            for (Location childLocation : childLocations) {
                set.addAll(defaultInstance.copyFromRealm( PoliceStationsDAO.getInstance().selectPolicemansByLocationIdAsync(childLocation.getLocationId())));

            }
        }
        // The Realm is closed only after copyFromRealm has run, so the set holds detached objects
        // that outlive it.
        defaultInstance.close();

        adapter.setUnmanagedItems(new ArrayList<>(set));
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);


        // An empty set is shown as loading, with the progress view and the loading text. A
        // non-empty set hides both and presets the no-results text, which searchResultsEvent may
        // show later.
        if(set.size() == 0 ) {
            progress.setVisibility(View.VISIBLE);
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText(R.string.policeman_list_loading_in_progress);
        }else {
            progress.setVisibility(View.GONE);
            internalEmpty.setVisibility(View.GONE);
            internalEmpty.setText(R.string.no_results_policeman_list);
        }

        return set.size() > 0;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        final Policeman item = adapter.getItem(position);

        // Hides the keyboard and opens SearchPolicemanActivity with the item's location id and its
        // getDzielnicowyId value.
        if (item != null) {
            Utils.hideKeyboard(getActivity());
            final Intent searchPolicemanIntent = new Intent(getActivity(), SearchPolicemanActivity.class);
            searchPolicemanIntent.putExtra("policeStationIdKey", item.getLocationId());
            searchPolicemanIntent.putExtra("policeman_id", item.getDzielnicowyId());
            startActivity(searchPolicemanIntent);
        }
    }

    @Override
    public void onSearchAction() {
        setMenu(SearchListMenuFragment.newInstance());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchQuery(Events.SearchQuery searchQuery) {
        if (adapter != null) {
            // Passing this as the listener sends the finished filter to onFilterComplete.
            adapter.getFilter().filter(searchQuery.getText(),this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchCancel(Events.SearchCancel cancelSearch) {
        getActivity().onBackPressed();
    }


    private void setMenu(ListMenuFragment fragment) {

        final FragmentManager childFragmentManager = getChildFragmentManager();
        // A menu with the same tag is reused rather than added twice. When one exists, the other
        // kind of menu is detached and the existing one is reattached, and menuFragment then
        // points at that existing instance, not at the argument.
        ListMenuFragment menu = (ListMenuFragment) childFragmentManager.findFragmentByTag(fragment.getTagName());
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (menu == null) {
            menu = fragment;


            transaction.add(R.id.list_top_menu, fragment, fragment.getTagName());
        } else {
            // Example: for a FILTER_MENU argument the fragment tagged SEARCH_MENU is detached; for
            // any other kind, the one tagged FILTER_MENU is detached.
            final String fragmentName = fragment.getListMenuItem() == ListMenu.FILTER_MENU ? ListMenu.SEARCH_MENU.name() : ListMenu.FILTER_MENU.name();

            final Fragment detach = childFragmentManager.findFragmentByTag(fragmentName);
            if (detach != null) {
                transaction.detach(detach);
            }

            transaction.attach(menu);

        }
        transaction.commit();
        // Running the transaction now means menuFragment refers to an attached fragment before
        // this method returns.
        childFragmentManager.executePendingTransactions();

        menuFragment = menu;
    }

    @Override
    public void onFilterComplete(int count) {
        // The filter can finish after the fragment has been detached, so the menu is told only
        // while the fragment is added.
        if(isAdded()) {
            menuFragment.onFilterCompleted();
        }
    }
}

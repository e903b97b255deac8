/*
 * Shows police stations in a swipe-to-refresh list, ordered by distance from the user's last known
 * location when one is available. onCreate and onResume connect a Google location client.
 * onConnected, onConnectionFailed, the permission result and onDataSyncEnd may each build the
 * adapter from the local DAO, but only while the adapter field is still null. After that local
 * load, refreshContent may send a HEAD request to the server, download and save the stations when
 * Last-Modified has changed, and then show them again and start the policemen download. The
 * adapter, the location client and the injected view fields are state shared by all of these
 * callbacks.
 */
package com.evririo.android.mk.ui.list;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.data.UpdateManager;
import com.evririo.android.mk.model.DownloadPolicemansService;
import com.evririo.android.mk.model.DownloadPolicemansService_;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Rest;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_police_station_list)
public class PoliceStationListFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SwipeRefreshLayout.OnRefreshListener {

    private static final int POLICE_STATION_LIST_TARGET_FRAGMENT_ID = 12;

    /**
     * Request code for the location permission; onRequestPermissionsResult handles only this code
     * itself and passes any other to super.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 14;

    /**
     * Null until the first load. Its nullness decides whether getContent and onDataSyncEnd read
     * from the DAO, and whether a pull-to-refresh does anything at all. setRefreshedData replaces
     * it with a new instance.
     */
    private PoliceStationListAdapter adapter;

    /**
     * Built only when Utils.servicesConnected returns true, so it can stay null; every use checks
     * for null except onConnectionSuspended.
     */
    private GoogleApiClient client;

    /**
     * The four view fields are filled in by the subclass after the view is created, and they are
     * cleared again when the view is destroyed.
     */
    @ViewById(R.id.progressContainer)
    View progressContainer;

    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;

    @ViewById(R.id.internalEmpty)
    TextView emptyText;

    @ViewById(android.R.id.list)
    ListView listView;

    /**
     * Kept so that showGpsFailDialog does not open a second dialog while one is still on screen.
     */
    private AlertDialog gpsDialog;
    /**
     * Its canUpdate() decides whether refreshContent contacts the server at all.
     */
    private UpdateManager updateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateManager = new UpdateManager(getContext());

        // The null check keeps an existing client. connect() is asynchronous, and the list is
        // loaded later from onConnected or onConnectionFailed.
        if (client == null && Utils.servicesConnected(getFragmentManager(), this, getActivity())) {
            client = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            client.connect();
        }
    }

    /**
     * Runs once the views are injected. The loading text stays visible until loadContent finds
     * stations or a refresh finishes.
     */
    @AfterViews
    void setup() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.mk_light_sky_blue, R.color.mk_royal_blue3, R.color.mk_royal_blue, R.color.mk_dodger_blue);

        emptyText.setText(R.string.main_loading);
        emptyText.setVisibility(View.VISIBLE);
        Timber.e("EmptyText set visible ");
    }

    /**
     * Loads only when no adapter exists yet. The position is null if the client is not connected,
     * so the DAO then returns stations without distance ordering by the user.
     */
    @Override
    public void onDataSyncEnd() {
        if (isAdded() && adapter == null) {
            adapter = new PoliceStationListAdapter(getActivity(), new ArrayList<PoliceStationTO>());
            loadContent(getUserPosition(), adapter);
        }
    }

    /**
     * Load used when no location is available or permission was refused.
     */
    private void getDefaultContent() {
        getContent(null);
    }

    /**
     * Null unless the client is connected and getUserLocation returns a fix. As a side effect,
     * this call can trigger the permission request.
     */
    @Nullable
    private LatLng getUserPosition() {
        if (client != null && client.isConnected()) {
            Location location = getUserLocation();
            if (location != null) {
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        return null;
    }

    /**
     * When permission is missing, this asks for it and returns null; the answer arrives later in
     * onRequestPermissionsResult. The lint warning is suppressed because the permission check is
     * done in isLocationPermissionGranted.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    private Location getUserLocation() {
        if (isLocationPermissionGranted()) {
            if (client != null && client.isConnected()) {
                return LocationServices.FusedLocationApi.getLastLocation(client);
            }
        } else {
            requestLocationPermission();
        }
        return null;
    }

    private void requestLocationPermission() {
        if (getActivity() != null) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * Returns false while the fragment is detached, because getActivity() is null then.
     */
    private boolean isLocationPermissionGranted() {
        if (getActivity() != null) {
            return (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }

    /**
     * When an adapter already exists, it is only attached to the list again, so a newer
     * userPosition is ignored here.
     */
    private void getContent(final LatLng userPosition) {
        if (adapter == null) {
            adapter = new PoliceStationListAdapter(getActivity(), new ArrayList<PoliceStationTO>());
            loadContent(userPosition, adapter);
        } else {
            setListAdapter(adapter);
        }
    }

    /**
     * The activity starts the details screen, so MainActivity receives the result under
     * SHOW_POLICE_STATION_DETAILS_REQUEST. userPosition may be null.
     */
    @ItemClick(android.R.id.list)
    void itemClicked(final PoliceStationTO item) {
        if (item != null) {
            LatLng userPosition = getUserPosition();
            final Intent intent = PoliceStationDetailsActivity.newIntent(getActivity(), item.getLocationId(), userPosition);
            getActivity().startActivityForResult(intent, MainActivity.SHOW_POLICE_STATION_DETAILS_REQUEST);
        }
    }

    private void setListAdapter(PoliceStationListAdapter newAdapter) {
        listView.setAdapter(newAdapter);
        Timber.e("setListAdapter");
    }

    /**
     * Reads the stations from the DAO, then always calls refreshContent(false), even when the
     * fragment is not added.
     */
    private void loadContent(final LatLng userPosition, final PoliceStationListAdapter adapter) {
        final ArrayList<PoliceStationTO> policeStations = PoliceStationsDAO.getInstance().selectAllPoliceStationOrderByUserPositionAsync(userPosition);

        if (isAdded()) {
            adapter.setItems(policeStations);
            adapter.notifyDataSetChanged();
            setListAdapter(adapter);
            stopPullToRefresh();

            // An empty list leaves the loading text and the progress view visible until a server
            // refresh fills the list.
            if (!policeStations.isEmpty()) {
                swipeLayout.setRefreshing(false);
                emptyText.setText(getString(R.string.search_no_result));
                emptyText.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            }
        }

        refreshContent(false);
    }

    /**
     * There are three cases. If the list already has items and the policemen download is running,
     * only the loading UI is cleared. Else, if updateManager allows an update, the server check
     * starts. Otherwise only the spinner stops.
     */
    private void refreshContent(final boolean withLoader) {
        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty() && DownloadPolicemansService.isWorking) {
            swipeLayout.setRefreshing(false);
            emptyText.setText(getString(R.string.search_no_result));
            emptyText.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        } else if (updateManager.canUpdate()) {
            // A 5-second cap on the spinner while the request runs; it has an effect only if the
            // spinner is already showing.
            stopPullToRefresh(5000L);
            fetchUnits(withLoader);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    private void fetchUnits(final boolean withLoader) {

        // A HEAD request comes first. The full download runs only when Last-Modified differs from
        // the value saved under "d" in "date_check", or is missing.
        Rest.head(getActivity(), Rest.UNITS_URL, new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A response that arrives after the fragment is detached is ignored.
                if (getActivity() == null) {
                    return;
                }
                final SharedPreferences prefs = getActivity().getSharedPreferences("date_check", Context.MODE_PRIVATE);
                final Context appContext = getActivity().getApplicationContext();
                // Example: the saved value "X" with a header "X" skips the download. A header "Y"
                // downloads and then saves "Y". A missing header leaves current as "", which
                // always downloads and saves "".
                String previous = prefs.getString("d", "");
                String current = "";
                for (Header h : headers) {
                    if (h.getName().equalsIgnoreCase("Last-Modified")) {
                        current = h.getValue();
                        break;
                    }
                }
                Timber.d("Parse previous.equals(current) " + previous.equals(current));
                if (current.isEmpty() || !previous.equals(current)) {
                    if (withLoader) {
                        // withLoader is true only for a user pull from onRefresh, so background
                        // checks show no spinner.
                        swipeLayout.setRefreshing(true);
                    }
                    final String finalCurrent = current;
                    Rest.get(getActivity(), Rest.UNITS_URL, new RequestParams(), new BaseJsonHttpResponseHandler<List<com.evririo.android.mk.model.Location>>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<com.evririo.android.mk.model.Location> items) {
                            // Stations are saved first, then re-read in distance order, and only
                            // then is the new date stored. A failed GET or save leaves the old
                            // date, so the next refresh downloads again. The continuation runs on
                            // the UI thread because it touches views, while the screen is still
                            // shown; the date and the policemen download don't need it.
                            LocationDAO.getInstance().saveAllPoliceStations(items).continueWith(new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    // The list is read again from the DAO so that it reflects the
                                    // saved rows, ordered by the position at this moment.
                                    final ArrayList<PoliceStationTO> policeStationTOList = PoliceStationsDAO.getInstance()
                                            .selectAllPoliceStationOrderByUserPositionAsync(getUserPosition());
                                    setRefreshedData(policeStationTOList);
                                    // The cast requires the host activity to be MainActivity.
                                    if (isAdded()) ((MainActivity) getActivity()).synchroEnd();
                                    if (!task.isFaulted()) prefs.edit().putString("d", finalCurrent).commit();
                                    if (isAdded()) {
                                        swipeLayout.setRefreshing(false);
                                        swipeLayout.setEnabled(true);
                                    }
                                    // The application context is captured so the policemen
                                    // download can start even if the fragment has been detached
                                    // meanwhile.
                                    DownloadPolicemansService_.intent(appContext).downloadPolicemans().start();
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, List<com.evririo.android.mk.model.Location> locations) {
                            // The date is not stored, so the next refresh tries the full download
                            // again.
                            if (isAdded()) {
                                swipeLayout.setEnabled(true);
                                swipeLayout.setRefreshing(false);
                                emptyText.setText(getString(R.string.search_no_result));
                                emptyText.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        protected List<com.evririo.android.mk.model.Location> parseResponse(String rawJsonData, boolean isFailure) {
                            Timber.d("rawJsonData " + rawJsonData);
                            final Type listType = new TypeToken<List<com.evririo.android.mk.model.Location>>() {
                            }.getType();
                            return new Gson().fromJson(rawJsonData, listType);
                        }
                    });
                } else {
                    // The data on the server is unchanged, so the list is rebuilt from the
                    // database and the policemen download still starts. synchroEnd is not called
                    // on this path.
                    Timber.d("Parse same date skip data download");
                    final ArrayList<PoliceStationTO> policeStationTOList = PoliceStationsDAO.getInstance()
                            .selectAllPoliceStationOrderByUserPositionAsync(getUserPosition());
                    setRefreshedData(policeStationTOList);
                    DownloadPolicemansService_.intent(appContext).downloadPolicemans().start();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Timber.e("Parse onFailure head called with ");
                if (isAdded()) {
                    swipeLayout.setEnabled(true);
                    swipeLayout.setRefreshing(false);
                    emptyText.setText(getString(R.string.search_no_result));
                    emptyText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each call installs a fresh adapter, so the adapter field changes. Any Throwable is reported
     * to Crashlytics instead of crashing the UI callback.
     */
    private void setRefreshedData(ArrayList<PoliceStationTO> policeStationTOList) {
        try {
            if (isAdded()) {
                adapter = new PoliceStationListAdapter(getActivity(), new ArrayList<PoliceStationTO>());
                setListAdapter(adapter);
                adapter.setItems(policeStationTOList);
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
                stopPullToRefresh();
                Timber.e("set fresh data");
                emptyText.setText(getString(R.string.search_no_result));
                emptyText.setVisibility(View.GONE);
                Timber.e("EmptyText set gone");
                progressContainer.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Schedules a stop only if the spinner is showing at call time. When it runs, it checks again
     * for isAdded and for a null swipeLayout, because the view may be gone after the delay.
     */
    private void stopPullToRefresh(Long delayMillis) {
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            }, delayMillis);
        }
    }

    private void stopPullToRefresh() {
        stopPullToRefresh(2000L);
    }

    /**
     * The adapter writes its own state into the same bundle.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && adapter != null) {
            adapter.onSaveInstanceState(outState);
        }
    }

    /**
     * When there is saved state, this creates an empty adapter if none exists. Because the adapter
     * is then non-null, getContent and onDataSyncEnd will not load from the DAO afterwards.
     */
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.i("ON VIEW STATE RESTORED");
        if (savedInstanceState != null) {
            if (adapter == null) {
                adapter = new PoliceStationListAdapter(getActivity(), new ArrayList<PoliceStationTO>());
                setListAdapter(adapter);
            }
            adapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reconnects after a pause, or builds the client if onCreate could not.
        if (Utils.servicesConnected(getFragmentManager(), this, getActivity())) {
            if (client == null) {
                client = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                client.connect();
            } else if (!client.isConnected()) {
                client.connect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null && Utils.servicesConnected(getFragmentManager(), this, getActivity())) {
            client.disconnect();
        }
    }

    /**
     * getUserLocation is called twice, and each call can request permission. When there is no fix,
     * the null ConnectionResult path requests permission or falls back to the unordered list and
     * the GPS dialog.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (isAdded()) {
            if (client != null && client.isConnected() && getUserLocation() != null) {
                Location location = getUserLocation();
                getContent(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                onConnectionFailed(null);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        client.connect();
    }

    /**
     * Without permission it only requests it. With permission but no location, it loads the
     * unordered list and shows the error dialog.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (!isLocationPermissionGranted()) {
            requestLocationPermission();
        } else if (isAdded()) {
            getDefaultContent();
            showGpsFailDialog();
        }
    }

    private void showGpsFailDialog() {
        if (gpsDialog == null || !gpsDialog.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setTitle(R.string.alert_title_error);

            builder.setMessage(R.string.alert_error_gps);

            // show() both creates the dialog and displays it; the returned reference is what the
            // isShowing check uses next time.
            gpsDialog = builder.show();
        }
    }

    /**
     * A pull before the first load created the adapter only stops the spinner.
     */
    @Override
    public void onRefresh() {
        Timber.e("Parse onRefresh");
        if (adapter != null)
            refreshContent(true);
        else
            swipeLayout.setRefreshing(false);
    }

    @Click(R.id.back)
    void onMenuBackClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, only refreshContent runs. The list is read again with a position only
                // if that call reaches fetchUnits.
                refreshContent(false);
            } else {
                getDefaultContent();
                showGpsFailDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

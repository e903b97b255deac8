/*
 * Shows police stations as markers on a Google map and loads them once a location client connects
 * (ordered by the user's last known position) or fails to connect (loaded with no position). A
 * marker click stores currentMarker, opens a MapMenuFragment in menu_container, centers the camera
 * and opens the info window. A map click clears that selection, removes the menu and hides the
 * route polyline. Map padding follows currentMarker: the bottom padding grows while a station is
 * selected. Returning from the details activity reselects the station by location id, either
 * through the still-selected marker or through moveToMarker.
 */
package com.evririo.android.mk.ui.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.ui.details.PoliceStationDetailsActivity;
import com.evririo.android.mk.utils.ActivityHelper;
import com.evririo.android.mk.utils.Utils;
import com.evririo.android.mk.utils.map.BaseMapFragment;
import com.evririo.android.mk.widgets.GpsAlertDialogFragment;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import timber.log.Timber;

/**
 * Registers itself as the map's marker, map-click, info-window and camera listener in
 * onMapCreated, and as the location client's callbacks in onCreate and onResume, so these events
 * land on this instance and share its fields.
 */
@EFragment
public class MapFragment extends BaseMapFragment implements MapMenuFragment.OnRouteToPoliceStationListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener
        , GoogleMap.OnInfoWindowClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent extra read in onActivityResult holding the long location id of the station to
     * reselect; when it is missing the default -1 makes the method do nothing.
     */
    public static final String POLICE_STATION_LOCATION_ID_MARKER_KEY = "policeDetailsMarker";
    /**
     * Extra holding a LatLng from the details screen, passed to moveToMarker as the fallback
     * position when the client has no fix.
     */
    public static final String LAST_USER_POSITION_KEY = "lastUserPositionKey";
    /**
     * Request code for the details activity, matched in onActivityResult.
     */
    private static final int SHOW_POLICE_STATION_DETAILS_REQUEST = 47;
    /**
     * In dp; added to the action bar and menu heights in onCreateView.
     */
    private static final int DEFAULT_MAP_PADDING = 4;
    /**
     * Request code for the location permission prompt raised in getCurrentUserPosition and matched
     * in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 13;
    private PoliceInfoWindowAdapter policeInfoWindowAdapter;
    /**
     * Last non-empty list given to showPoliceStations; while it is null, onConnected loads and
     * draws stations, and once it is set later connections skip the reload.
     */
    private List<PoliceStationTO> policeStations;
    /**
     * Selected marker; when non-null, ensureMapElementPosition uses the taller bottom padding, and
     * onActivityResult can reselect it without a lookup.
     */
    private Marker currentMarker;
    /**
     * Pixel paddings computed in onCreateView and read on each padding update.
     */
    private MapElementsPosition mapElementPosition;
    /**
     * Built at most once per instance; connected in onCreate and onResume and disconnected in
     * onStop.
     */
    private GoogleApiClient client;
    /**
     * Menu most recently added by showPoliceStationMenu; onActivityResult re-enables it if it is
     * still added rather than replacing it.
     */
    private MapMenuFragment mapMenuFragment;
    private Polyline directionsPolyline;

    @Override
    public void onCameraChange(CameraPosition position) {
        //Not handled.
    }

    @Override
    public void onPoliceStationDetails(PoliceStationTO station) {
        // Opens the details screen the same way an info-window click does.
        startPoliceDetails(station);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained, because nested fragments cannot be retained; a
        // retained instance keeps its client across recreation.
        setRetainInstance(getParentFragment() == null);
        // The null check stops a retained instance from building a second client.
        if (client == null && Utils.servicesConnected(getFragmentManager(), this, getActivity())) {
            client = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            client.connect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_police_station_map, container, false);
        // Example: if 4 dp comes out as 8 px and action_bar_size is 112 px, paddingTop is 120 px;
        // the bottom value is menu_height + 8 px, and the with-menu value adds
        // map_menu_height_size to that.
        int defaultPadding = Utils.dpToPx(DEFAULT_MAP_PADDING, getActivity());
        int subMenuTop = getResources().getDimensionPixelSize(R.dimen.action_bar_size) + defaultPadding;
        int subMenuBottom = getResources().getDimensionPixelSize(R.dimen.menu_height) + defaultPadding;
        int subMenuBottomWithMenu = getResources().getDimensionPixelSize(R.dimen.map_menu_height_size) + subMenuBottom;
        mapElementPosition = new MapElementsPosition(subMenuTop, subMenuBottomWithMenu, subMenuBottom);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects after onStop's disconnect, and builds the client here if onCreate skipped it
        // because services were unavailable then.
        if (Utils.servicesConnected(getFragmentManager(), this, getActivity())) {
            if (client == null) {
                client = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                client.connect();
            } else if (!client.isConnected())
                client.connect();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect in onResume, so the client is only connected while the fragment
        // is started.
        if (client != null && Utils.servicesConnected(getFragmentManager(), this, getActivity()))
            client.disconnect();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the alert dialog through the activity's fragment manager when Play Services is
        // missing or unusable.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status != ConnectionResult.SUCCESS) {
            GpsAlertDialogFragment fragment = GpsAlertDialogFragment.newInstance();
            ActivityHelper.showFragmentDialog(fragment, getActivity().getSupportFragmentManager(), "mapFragment");
        }
    }

    @Override
    protected void onMapCreated() {
        ensurePoliceInfoWindowAdapter();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location layer and button depend on the permission at this moment only; a later
        // grant only logs in onRequestPermissionsResult and does not turn them on.
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            map.setMyLocationEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
        map.getUiSettings().setAllGesturesEnabled(true);
        map.setInfoWindowAdapter(policeInfoWindowAdapter);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnCameraChangeListener(this);
        // The camera starts over Poland before any stations are loaded; the padding is applied for
        // the no-selection state.
        centerOnPoland();
        ensureMapElementPosition();
    }

    /**
     * Returns the stations from the DAO for the given position, which is null when no fix is
     * available; callers check isAdded again after it returns, since the fragment may have been
     * detached meanwhile.
     */
    private ArrayList<PoliceStationTO> getContent(@Nullable LatLng currentUserPosition) {
        return PoliceStationsDAO.getInstance().selectAllPoliceStationOrderByUserPositionAsync(currentUserPosition);
    }

    /**
     * Fixed at false, so showPoliceStations always takes the branch that copies the whole list.
     */
    private boolean isNewStandardFilter() {
        return false;
    }

    @Override
    public void onNoInternetConnection() {
        Toast toast = Toast.makeText(getActivity(), R.string.alert_info_no_internet_connection, Toast.LENGTH_LONG);
        // Centers the toast vertically instead of using the default bottom placement.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Cleared first, so ensureMapElementPosition falls back to the smaller bottom padding.
        currentMarker = null;
        ensureMapElementPosition();
        hidePoliceStationMenu();
        hideRoutePolyline();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true in every branch consumes the click, so the map's default centering and
        // info window never run; this method does those steps itself, and a click on a marker
        // whose window is already open does nothing.
        if (marker == null || marker.isInfoWindowShown())
            return true;
        // Data is the PoliceStationTO attached in drawPoliceStationsMarkers or moveToMarker;
        // markers without data are ignored.
        PoliceStationTO policeStation = marker.getData();
        if (policeStation != null) {
            // Set before showPoliceStationMenu, whose ensureMapElementPosition call then applies
            // the with-menu padding before centerOnMarker runs.
            currentMarker = marker;
            showPoliceStationMenu(policeStation);
            centerOnMarker(marker);
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker != null) {
            PoliceStationTO stationTO = marker.getData();
            if (stationTO != null) {
                startPoliceDetails(stationTO);
            }
        }
    }

    private void startPoliceDetails(@NonNull PoliceStationTO stationTO) {
        // The position may be null; the result comes back through onActivityResult under
        // SHOW_POLICE_STATION_DETAILS_REQUEST.
        Intent intent = PoliceStationDetailsActivity.newIntent(getActivity(), stationTO.getLocationId(), getCurrentUserPosition());
        startActivityForResult(intent, SHOW_POLICE_STATION_DETAILS_REQUEST);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connection callbacks can arrive after the fragment is detached.
        if (!isAdded())
            return;
        // Stations load only on the first successful connection; reconnects from onResume leave
        // the drawn markers in place.
        if (policeStations == null) {
            ArrayList<PoliceStationTO> content = getContent(getCurrentUserPosition());
            if (!isAdded())
                return;
            showPoliceStations(content, isNewStandardFilter());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right after a suspension.
        client.connect();
    }

    /**
     * Returns the fused provider's last location, or null when permission is missing, the client
     * is absent or disconnected, or no fix is cached. Without permission it opens the permission
     * prompt as a side effect, and the answer only affects later calls.
     */
    private LatLng getCurrentUserPosition() {
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (client != null && client.isConnected() && LocationServices.FusedLocationApi.getLastLocation(client) != null) {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
                return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        } else {
            if (getActivity() != null)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only logs; nothing is reloaded and the my-location layer is left unchanged.
                    Timber.d("Location permission granted");
                }
                break;
            }
            default:
                // Request codes other than the location one go to the base handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Null or empty input returns early and keeps the existing markers and stored list. Otherwise
     * map.clear removes every marker and shape, and policeStations becomes non-null, so
     * onConnected will not reload.
     */
    private void showPoliceStations(@Nullable List<PoliceStationTO> policeStations, boolean newStandardOnly) {
        if (!isAdded() || map == null || policeStations == null || policeStations.isEmpty())
            return;
        map.clear();
        // The selected marker was removed by clear, so the selection is dropped too.
        currentMarker = null;
        this.policeStations = policeStations;
        List<PoliceStationTO> stationsToShow;
        if (newStandardOnly) {
            stationsToShow = new ArrayList<>();
            for (PoliceStationTO station : policeStations) {
                if (station.isNewStandard()) {
                    stationsToShow.add(station);
                }
            }
        } else {
            // Copied, so drawing works on a separate list from the stored one.
            stationsToShow = new ArrayList<>(policeStations);
        }
        if (!stationsToShow.isEmpty()) {
            drawPoliceStationsMarkers(stationsToShow);
            // Frames the first station together with the user position, or falls back to Poland
            // when either one is null.
            centerCamera(stationsToShow.get(0).getLatLng(), getCurrentUserPosition());
        }
        // With currentMarker cleared, the padding returns to the no-menu value and any open menu
        // is removed.
        ensureMapElementPosition();
        hidePoliceStationMenu();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Fallback when the client cannot connect: stations are loaded with a null position.
        if (!isAdded() || map == null) {
            return;
        }
        List<PoliceStationTO> policeStations = getContent(null);
        if (!isAdded()) {
            return;
        }
        showPoliceStations(policeStations, isNewStandardFilter());
        if (!policeStations.isEmpty()) {
            centerOnPoland();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records whether the still-selected marker was reused; when it was not, moveToMarker
        // looks the station up.
        boolean showed = false;
        if (resultCode == Activity.RESULT_OK && requestCode == SHOW_POLICE_STATION_DETAILS_REQUEST &&
                intentHasExtraData(data, POLICE_STATION_LOCATION_ID_MARKER_KEY)) {
            long locationId = data.getLongExtra(POLICE_STATION_LOCATION_ID_MARKER_KEY, -1);
            if (locationId != -1) {
                if (currentMarker != null) {
                    PoliceStationTO selectedStation = currentMarker.getData();
                    if (selectedStation != null) {
                        // Same station as the current selection: recenters without animation,
                        // reopens its window, and re-enables the attached menu or builds a new
                        // one.
                        if (selectedStation.getLocationId() == locationId) {
                            centerWithoutAnimation(currentMarker.getPosition());
                            if (!currentMarker.isInfoWindowShown())
                                currentMarker.showInfoWindow();
                            if (mapMenuFragment != null && mapMenuFragment.isAdded()) {
                                mapMenuFragment.enableMenu();
                            } else {
                                showPoliceStationMenu(selectedStation);
                            }
                            showed = true;
                        }
                    }
                }
                if (!showed) {
                    // A position returned by the details screen is passed along; moveToMarker
                    // still prefers a live fix when one exists.
                    if (intentHasExtraData(data, LAST_USER_POSITION_KEY)) {
                        LatLng lastUserPosition = data.getParcelableExtra(LAST_USER_POSITION_KEY);
                        moveToMarker(locationId, lastUserPosition);
                    } else {
                        moveToMarker(locationId);
                    }
                }
            }
        }
    }

    /**
     * Created once and reused when the map is configured again.
     */
    private void ensurePoliceInfoWindowAdapter() {
        if (policeInfoWindowAdapter == null) {
            policeInfoWindowAdapter = new PoliceInfoWindowAdapter(getActivity());
        }
    }

    private void showPoliceStationMenu(PoliceStationTO policeStationTO) {
        if (policeStationTO == null)
            return;
        ensureMapElementPosition();
        // Uses the child manager so the menu lives inside this fragment. commitAllowingStateLoss
        // lets this run after state is saved, for example from onActivityResult, but the change is
        // not kept if state is restored.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mapMenuFragment = MapMenuFragment.newInstance(policeStationTO);
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // Replace under a fixed tag keeps at most one menu in menu_container and lets
        // hidePoliceStationMenu find it.
        transaction.replace(R.id.menu_container, mapMenuFragment, MapMenuFragment.getFragmentTag());
        transaction.commitAllowingStateLoss();
    }

    private void hidePoliceStationMenu() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(MapMenuFragment.getFragmentTag());
        // Nothing is committed when no menu is shown.
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void drawPoliceStationsMarkers(List<PoliceStationTO> stationsToShow) {
        if (map == null)
            return;
        // One options object serves every marker; title, position and data are overwritten before
        // each addMarker.
        MarkerOptions markerOptions = getMarkerOptions();
        for (PoliceStationTO policeStation : stationsToShow) {
            LatLng latLng = policeStation.getLatLng();
            // Stations without coordinates get no marker.
            if (latLng != null) {
                markerOptions.title(policeStation.getPoliceStationName());
                markerOptions.position(latLng);
                markerOptions.data(policeStation);
                map.addMarker(markerOptions);
            }
        }
    }

    @NonNull
    private MarkerOptions getMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchor fractions are in icon coordinates, where (0,0) is the top-left and (1,1) the
        // bottom-right, so (-1.6, -0.2) places the window 1.6 icon widths left of the icon and 0.2
        // heights above its top.
        markerOptions.infoWindowAnchor(-1.6f, -0.2f);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks the decoder for 2-byte RGB_565 pixels (no alpha) instead of the 4-byte default; the
        // icon is decoded again on each call.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_map_marker, options));
        markerOptions.icon(bitmapDescriptor);
        return markerOptions;
    }

    private void ensureMapElementPosition() {
        if (currentMarker != null) {
            // Left padding is fixed at 20 dp and right at 0; with a marker selected, the bottom
            // padding includes the menu height, so the camera centers in the area above the menu.
            map.setPadding(Utils.dpToPx(20, getActivity()), mapElementPosition.paddingTop, 0, mapElementPosition.paddingBottomWithMenu);
        } else {
            map.setPadding(Utils.dpToPx(20, getActivity()), mapElementPosition.paddingTop, 0, mapElementPosition.paddingBottom);
        }
    }

    private void hideRoutePolyline() {
        // Nothing is removed when there is no route or it is already hidden.
        if (directionsPolyline == null || !directionsPolyline.isVisible())
            return;
        directionsPolyline.remove();
    }

    /**
     * Both points are needed to frame station and user together; otherwise the view goes back to
     * Poland.
     */
    private void centerCamera(LatLng markerLatLng, LatLng userLatLng) {
        if (markerLatLng != null && userLatLng != null) {
            centerWithUserPosition(markerLatLng, userLatLng);
        } else {
            centerOnPoland();
        }
    }

    public void moveToMarker(long locationId) {
        // Same lookup with no fallback position.
        moveToMarker(locationId, null);
    }

    /**
     * Looks for a displayed marker carrying the id; when one is found it is made visible,
     * selected, centered without animation and given its window and menu. Otherwise the station is
     * loaded by id from the DAO and a new marker is added for it.
     */
    public void moveToMarker(long locationId, @Nullable LatLng latLng) {
        if (map == null)
            return;
        Collection<Marker> markers = map.getDisplayedMarkers();
        boolean found = false;
        for (Marker marker : markers) {
            PoliceStationTO station = marker.getData();
            if (station != null && station.getLocationId() == locationId) {
                centerWithoutAnimation(marker.getPosition());
                if (!marker.isVisible())
                    marker.setVisible(true);
                currentMarker = marker;
                marker.showInfoWindow();
                showPoliceStationMenu(station);
                found = true;
                break;
            }
        }
        if (!found) {
            LatLng currentUserPosition = getCurrentUserPosition();
            // A live fix takes priority over the position passed in.
            if (currentUserPosition != null)
                latLng = currentUserPosition;
            PoliceStationTO selectedPoliceStation = PoliceStationsDAO.getInstance()
                    .selectPoliceStationByLocationIdAsync(locationId, latLng);
            // Rechecks attachment and the map after the DAO call before adding the marker.
            if (isAdded() && isMap()) {
                MarkerOptions markerOptions = getMarkerOptions();
                markerOptions.title(selectedPoliceStation.getPoliceStationName());
                markerOptions.position(selectedPoliceStation.getLatLng());
                markerOptions.data(selectedPoliceStation);
                Marker marker = map.addMarker(markerOptions);
                if (marker != null) {
                    currentMarker = marker;
                    marker.showInfoWindow();
                    centerWithoutAnimation(selectedPoliceStation.getLatLng());
                    showPoliceStationMenu(selectedPoliceStation);
                }
            }
        }
    }

    @Click(R.id.back)
    void onMenuBackClick() {
        // The back view hands off to the activity's back handling.
        getActivity().onBackPressed();
    }

    @Override
    public void onDataSyncEnd() {
        // Refreshes the map after a data sync; unlike onConnected, it redraws even when stations
        // are already loaded.
        if (map == null)
            return;
        if (isAdded()) {
            ArrayList<PoliceStationTO> policeStations = getContent(getCurrentUserPosition());
            if (!isAdded())
                return;
            showPoliceStations(policeStations, isNewStandardFilter());
        }
    }
}

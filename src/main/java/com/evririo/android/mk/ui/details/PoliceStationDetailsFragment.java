/*
 * Shows one police station read from Realm by the id in the fragment arguments, and turns menu and
 * link taps into external intents or officer screens. newInstance and createArguments pack the id
 * and an optional last user position, and onCreate reads the position back. onViewCreated wires
 * the call button and decides whether the policeman option is shown. The station is then loaded by
 * onActivityCreated, or by onViewStateRestored after recreation, into the shared location field.
 * handleResult fills the views from that field, and the action handlers read it. Menu and link
 * buttons are re-enabled after each action or failure so they are not left disabled.
 */
package com.evririo.android.mk.ui.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.model.Location;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.model.Policeman;
import com.evririo.android.mk.utils.Address;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.LocationMapHelper;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.widgets.DetailsLinksView;
import com.evririo.android.mk.widgets.PoliceDetailsMenuView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Acts as both the menu callback and the links callback; both are registered in onViewCreated, and
 * the menu callback is cleared in onDestroyView.
 */
public class PoliceStationDetailsFragment extends BaseFragment implements PoliceDetailsMenuView.OnPoliceDetailsMenuChangeCallback,DetailsLinksView.OnDetailsLinksCallback {
    /**
     * Used both in the arguments and in saved state; readers default to -1 when it is absent.
     */
    public static final String POLICE_STATION_ID_KEY = "policeStationIdKey";

    
    @BindView(R.id.police_station_name)
    TextView policeStationName;
    @BindView(R.id.police_station_street)
    TextView policeStationStreet;
    @BindView(R.id.police_station_description)
    TextView policeStationDescription;
    @BindView(R.id.police_station_postcode_and_city)
    TextView policeStationPostcodeAndCity;
    @BindView(R.id.police_station_phone)
    TextView policeStationPhone;
    @BindView(R.id.location_map)
    ImageView locationMap;
    @BindView(R.id.details_links)
    DetailsLinksView detailsLinksView;
    @BindView(R.id.favourite_button)
    ImageView favouriteButton;

    

    private PoliceDetailsMenuView menu;

    /**
     * Set by handleResult or onViewStateRestored; when it is already set, onActivityCreated
     * re-renders it instead of querying again, as happens for a retained instance.
     */
    private Location location;
    /**
     * Null when no position was passed; it is forwarded to the map result and to the policeman
     * list.
     */
    private LatLng lastUserPosition;


    public static PoliceStationDetailsFragment newInstance(long policeStationId, @Nullable LatLng lastUserPosition) {
        PoliceStationDetailsFragment fragment = new PoliceStationDetailsFragment();
        Bundle args = createArguments(policeStationId, lastUserPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The position is stored only when non-null, so a later getParcelable for its key returns null
     * rather than a default.
     */
    public static Bundle createArguments(long policeStationId, @Nullable LatLng lastUserPosition) {
        Bundle args = new Bundle();
        args.putLong(POLICE_STATION_ID_KEY, policeStationId);
        if (lastUserPosition != null) {
            args.putParcelable("lastUserPositionKey", lastUserPosition);
        }
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nested fragments cannot be retained, so retention is asked for only when this fragment
        // is top-level.
        setRetainInstance(getParentFragment() == null);
        lastUserPosition = getArguments().getParcelable("lastUserPositionKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_police_station_details, container, false);
        ButterKnife.bind(this, root);
        // The menu is found after ButterKnife.bind on the same inflated root.
        menu = ButterKnife.findById(root, R.id.menu);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        view.findViewById(R.id.option_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing happens only when the station has a phone number; a tel: URI with
                // ACTION_VIEW opens the dialer instead of placing the call, and a failure is
                // logged and the menu re-enabled.
                if (location.getPhone() != null) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("tel:" + location.getPhone()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e("Error when try  call to police station ; " + (location != null ? location.getName() : "location  is null") + " , phone nr : " + (location != null ? location.getPhone() : "location  is null"), e);
                        menu.enableAllButtons();
                    }
                }
            }
        });
        // The id defaults to -1 when missing. The lookup here only decides whether the policeman
        // option is shown; a station that is not found has none.
        Location loc = selectLocationById(getArguments().getLong(POLICE_STATION_ID_KEY, -1));
        if(loc != null && loc.isHasPolicemans())
            menu.showOptionCop();
        else
            menu.hideOptionPoliceman();
        menu.setOnPoliceDetailsMenuChangeCallback(this);
        detailsLinksView.setOnDetailsLinksCallback(this);

    }

    /**
     * Logs a start and end mark under the Station tag around the DAO lookup and returns its result
     * unchanged; the call sites in onViewCreated, onActivityCreated and handleResult treat null as
     * not found.
     */
    private Location selectLocationById(long locationId) {
        Timber.tag("Station").e("start select");
        Location location = LocationDAO.getInstance().selectLocationByIdAsync(locationId);
        Timber.tag("Station").e("end select");
        return location;
    }

    @Override
    public void onOptionCop() {
        // When MainActivity.showInfo returns true, no officer screen opens and the menu is simply
        // re-enabled.
        if (MainActivity.showInfo(getActivity())) {
            menu.enableAllButtons();
            return;
        }
        long locationId = getArguments().getLong(POLICE_STATION_ID_KEY, -1);
        RealmResults<Policeman> policemanAsList = PoliceStationsDAO.getInstance().selectPolicemansByLocationIdAsync(locationId);
        // Starts with the officers of this station itself.
        int policemanSize = policemanAsList.size();
        // The station that holds the last counted officers; with a total of one, his own station.
        long policemanLocationId = locationId;
        Location location = selectLocationById(locationId);
        // Count policemen of the district's sub-locations as well
        if (location.getDistrict() != null && location.getDistrict() != 1) {
            // A separate default Realm is opened for the sub-location query and closed after the
            // loop, and every result is read before the close.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Location> districtLocations = realm.where(Location.class).equalTo("parentId", location.getLocationId()).equalTo("district", 1).findAll();
            for (Location loc : districtLocations) {
                RealmResults<Policeman> subLocationPolicemen = PoliceStationsDAO.getInstance().selectPolicemansByLocationIdAsync(loc.getLocationId());
                policemanSize += subLocationPolicemen.size();
                // With this station at 0 officers, sub-location A at 1 and B at 0, the total is 1
                // and policemanLocationId becomes A, so A's officer opens with A's id; with A at 1
                // and B at 2 the total is 3 and the list opens.
                if (!subLocationPolicemen.isEmpty()) policemanLocationId = loc.getLocationId();
                Log.e("CopDetailsFragment", "addding  policemans size: " + policemanSize);
            }
            realm.close();

        }
        // With exactly one policeman, the detail screen opens directly; any other total opens the
        // list. The one officer is read from the station where he was counted, and any throw is
        // reported to Crashlytics without navigating.
        if (policemanSize == 1) {
            PolicemanDetailsFragment policemanDetailsFragment = new PolicemanDetailsFragment();


            Bundle args = new Bundle();
            try {
                // first() throws on empty results, and that throw, like any other here, ends in
                // the Crashlytics report.
                Policeman policeman = PoliceStationsDAO.getInstance().selectPolicemansByLocationIdAsync(policemanLocationId).first();
                args.putLong("policeman_id", policeman.getDzielnicowyId());
                args.putLong(POLICE_STATION_ID_KEY, policemanLocationId);
                policemanDetailsFragment.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.container, policemanDetailsFragment).addToBackStack(null);
                transaction.commit();
            } catch (Throwable t) {
                Crashlytics.logException(new Throwable("problem ze znalezieniem dzielnicowego dla locationdId = " + locationId, t));
            }
        } else {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The list always gets the original station id, with latitude and longitude of 0 when
            // no user position is known.
            Fragment fragment = PolicemanListFragment_.builder().locationId(locationId).latitude(lastUserPosition != null ? lastUserPosition.latitude : 0).longitude(lastUserPosition != null ? lastUserPosition.longitude : 0).build();
            transaction.replace(R.id.container, fragment).addToBackStack(null);
            transaction.commit();
        }

    }


    @Override
    public void onDestroyView() {
        // Clears the callback so the menu cannot call back into a fragment whose views are gone.
        menu.setOnPoliceDetailsMenuChangeCallback(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved only after a station was loaded, so onViewStateRestored reloads only in
        // that case.
        if (location != null) {
            outState.putLong(POLICE_STATION_ID_KEY, location.getLocationId());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(POLICE_STATION_ID_KEY)) {
            // Reloads the station from Realm by the saved id; the id, not the Realm object, is
            // what survives recreation.
            location = selectLocationById(savedInstanceState.getLong(POLICE_STATION_ID_KEY));
            menu.enableAllButtons();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Schedules the link buttons to be re-enabled after two seconds, whether or not a station
        // loads.
        enableAllElements();
        if (location == null) {
            if (getArguments() != null) {
                long locationId = getArguments().getLong(POLICE_STATION_ID_KEY, -1);
                // An id of 0 or less, including the -1 default for a missing id, is not looked up
                // and only logged.
                if (locationId > 0) {
                    Location location = selectLocationById(locationId);
                    // The result is applied only while the fragment is still attached to its
                    // activity.
                    if (isAdded())
                        handleResult(location);
                } else {
                    Logger.w("Location id is less than 0 !");
                }
            } else {
                Logger.w("Cannot get location id, arguments is null !");
            }
        } else {
            // An existing station, retained or restored, is rendered again onto the freshly
            // created views.
            handleResult(location);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        menu.enableAllButtons();
    }

    private void handleResult(final Location location) {
        // A null station leaves every view unfilled and the menu not re-enabled here.
        if (location != null) {
            this.location = location;
            menu.enableAllButtons();
            // The map image and its click are set up only for valid coordinates.
            if (location.isLatLonCorrect()) {
                LocationMapHelper.loadMapImage(location.getLocationImageData(), locationMap, getActivity());

                locationMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        // Tapping the map returns the station id, plus the last user position when
                        // known, to the calling activity with RESULT_OK and closes it.
                        data.putExtra("policeDetailsMarker", location.getLocationId());
                        if (lastUserPosition != null) {
                            data.putExtra("lastUserPositionKey", lastUserPosition);
                        }
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                });
            }
            policeStationName.setText(location.getName());
            policeStationStreet.setText(location.getStreetSafe());
            toggleFavouriteDrawableChange(location);
            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favourite flag is flipped first and the star drawn afterwards, so the
                    // icon reflects the new value.
                    executeUpdateLocationIsFavourite(location);
                    toggleFavouriteDrawableChange(location);
                }
            });

            policeStationDescription.setText(location.getContent());
            // An empty description is hidden; nothing here sets it back to visible.
            if (StringUtils.isEmpty(location.getContent())) {
                policeStationDescription.setVisibility(View.GONE);
            }
            // The phone text is formatted through the tel_info string resource with the safe phone
            // value.
            String phoneInfo = getString(R.string.tel_info, location.getPhoneSafe());
            policeStationPhone.setText(phoneInfo);
            policeStationPostcodeAndCity.setText(getPostcodeAndCity());


            detailsLinksView.setVisibility(View.VISIBLE);

            enableMenu();
        }
    }

    private String getPostcodeAndCity() {
        // The voivodeship is appended after a comma when it is non-blank, so "postcode city"
        // becomes "postcode city, voivodeship".
        String postcodeAndCity = location.getPostcodeAndCitySafe();
        if (location != null && location.getVoievodeship() != null && !StringUtils.isBlank(location.getVoievodeship())) {
            postcodeAndCity += ", " + location.getVoievodeship();
        }
        return postcodeAndCity;
    }

    private void toggleFavouriteDrawableChange(final Location location) {
        // Nothing is drawn while the button is unbound or the Realm object is no longer valid, for
        // example after it has been deleted.
        if (favouriteButton != null && location != null && location.isValid()) {


            favouriteButton.setImageDrawable(getResources().getDrawable(location.isFavourite() ? R.drawable.ic_star : R.drawable.ic_star_outline));
        }
    }

    private void executeUpdateLocationIsFavourite(final Location location) {
        // The flag is changed inside a Realm transaction, because Realm writes must run in one,
        // and a Realm object that is no longer valid is left alone.
        LocationDAO.getInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                if (location.isValid())
                    location.setIsFavourite(!location.isFavourite());
            }
        });
    }

    @Override
    public void onOptionNavigate() {
        if (location != null && location.isLatLonCorrect()) {
            try {
                // The station's coordinates go in as the daddr destination of a maps directions
                // URL.
                String url = "http://maps.google.com/maps?daddr=" +
                        location.getLatitude() +
                        "," + location.getLongitude() + "&dirflg=d";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                Logger.e("Error when try  navigate to place : " + location.getName(), e);
                e.printStackTrace();
                menu.enableAllButtons();
            }
        }
    }

    @Override
    public void onOptionStreetView() {
        if (location != null && location.isLatLonCorrect()) {
            try {
                // Opens street view at the station's coordinates; a failure to start it is logged
                // and the menu re-enabled.
                String url = "google.streetview:cbll=" + location.getLatitude() + "," + location.getLongitude() + "&cbp=1,99.56,,1,-5.27&mz=21";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                Logger.e("Error when try run service street view for location : " + location.getName(), e);

                menu.enableAllButtons();
            }
        }
    }

    @Override
    public void onOptionFacebook() {
        // Link buttons are disabled while the intent starts and come back after two seconds. The
        // station's own link is used when non-blank, otherwise the app's default address.
        disableAllElements();
        if (location != null && !StringUtils.isBlank(location.getFacebookLink())) {
            sendExternalIntent(location.getFacebookLink());
        } else {
            sendExternalIntent(Address.SOCIAL_FACEBOOK);
        }
        enableAllElements();
    }

    @Override
    public void onOptionWWW() {
        disableAllElements();
        if (location != null && !StringUtils.isBlank(location.getWwwLink())) {
            sendExternalIntent(location.getWwwLink());
        } else {
            sendExternalIntent(Address.MSW_HOMEPAGE);
        }
        enableAllElements();
    }

    @Override
    public void onOptionTwitter() {
        disableAllElements();
        if (location != null && !StringUtils.isBlank(location.getTwitterLink())) {
            sendExternalIntent(location.getTwitterLink());
        } else {
            sendExternalIntent(Address.SOCIAL_TWEET);
        }
        enableAllElements();
    }

    public void enableMenu() {
        // The menu is enabled 100 ms later, and only if the fragment is still attached and the
        // menu still exists.
        menu.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && menu != null)
                    menu.setEnabled(true);
            }
        }, 100);
    }

    private void disableAllElements() {
        detailsLinksView.disableAllButtons();
    }

    private void enableAllElements() {
        // Re-enabling is delayed by 2000 ms, so repeated taps within that time cannot launch the
        // same link again.
        detailsLinksView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && detailsLinksView != null)
                    detailsLinksView.enableAllButtons();
            }
        }, 2000);
    }

    private void sendExternalIntent(Address address) {
        // The Address is turned into a URL with the activity as context before the string overload
        // opens it.
        sendExternalIntent(address.getUrl(getActivity()));
    }

    private void sendExternalIntent(String url) {
        try {
            // When no activity can open the URL, or starting it fails in any other way, a long
            // toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNoInternetConnection() {
        // The toast is centred vertically, and both the menu and the link buttons are re-enabled
        // at once rather than after a delay.
        Toast t = Toast.makeText(getActivity(), R.string.alert_info_no_internet_connection, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.show();
        menu.enableAllButtons();
        detailsLinksView.enableAllButtons();
    }




}

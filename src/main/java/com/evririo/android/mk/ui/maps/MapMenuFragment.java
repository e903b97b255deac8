/*
 * Shows a MapMenu for one police station and turns its button callbacks into outside intents
 * (driving directions, Street View, the phone dialer) or into calls on the parent fragment. Only
 * the station's location id travels in the arguments bundle, and onCreate reloads the station from
 * PoliceStationsDAO. The parent fragment is cast to OnRouteToPoliceStationListener in onAttach and
 * dropped in onDetach. The menu callback is attached in onViewCreated and detached in
 * onDestroyView. Buttons are disabled before details are requested and are enabled again on
 * resume, after a failed intent, or through enableMenu.
 */
package com.evririo.android.mk.ui.maps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.android.mk.model.PoliceStationTO;
import com.evririo.android.mk.model.PoliceStationsDAO;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.widgets.MapMenu;

/**
 * Displays a menu which enables to handle actions connected with police stations.
 * <br/><br/>
 * To instantiate this fragment one must use static {@link #newInstance(PoliceStationTO)} method. Also there has to be
 * a fragment which implements {@link OnRouteToPoliceStationListener} interface as its parent fragment.
 */
public class MapMenuFragment extends BaseFragment implements MapMenu.OnMapMenuCallback
{

    /**
     * Bundle key for the station's location id, written by createArguments and read in onCreate.
     */
    private static final String POLICE_STATION_KEY = "policeStationKey";

    /**
     * Null before onAttach, after onDetach, or when there is no parent fragment, so every use
     * checks it first.
     */
    private OnRouteToPoliceStationListener listener;

    /**
     * Each option handler does nothing while this is null.
     */
    private PoliceStationTO policeStation;

    /**
     * Set in onCreateView; onResume and the error paths use it without a null check, so they rely
     * on the view existing.
     */
    private MapMenu mapMenu;

//* LifeCycle Methods ********************************************************************************

    public static MapMenuFragment newInstance(final PoliceStationTO policeStation)
    {
        // Fragments must be built here so that the arguments bundle is set; a null station throws
        // when its id is read.
        final MapMenuFragment fragment = new MapMenuFragment();
        fragment.setArguments(createArguments(policeStation));
        return fragment;
    }

    private static Bundle createArguments(final PoliceStationTO policeStation)
    {
        final Bundle bundle = new Bundle();
        bundle.putLong(POLICE_STATION_KEY, policeStation.getLocationId());
        return bundle;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android refuses to retain a fragment nested inside another fragment, so retention is
        // asked for only when there is no parent.
        setRetainInstance(getParentFragment() == null);
        // The lookup runs unless a retained instance still holds the station, so a nested fragment
        // that is recreated from saved state loads it again.
        if (policeStation == null)
        {
            // getLong returns 0 when the key is absent, which happens if the fragment was not
            // created through newInstance.
            policeStation = PoliceStationsDAO.getInstance().selectPoliceStationByLocationId(getArguments().getLong(POLICE_STATION_KEY), null);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The target is cleared when state is saved; the listener is the parent map fragment.
        setTargetFragment(null, -1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The menu view is built in code rather than inflated, and its reference is kept for
        // enabling and disabling buttons.
        mapMenu = new MapMenu(getActivity());
        return mapMenu;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Attaching here and detaching in onDestroyView means button events reach this fragment
        // only while its view exists.
        mapMenu.setOnMapMenuCallback(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mapMenu.setOnMapMenuCallback(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Buttons are enabled again whenever the fragment comes back to the front, for example
        // after an activity started by an option returns.
        mapMenu.enableAllButtons();
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The menu is a child of the map fragment, which is the listener. Casting null gives
            // null, so a missing parent leaves listener null; a wrong type is only logged.
            listener = (OnRouteToPoliceStationListener) getParentFragment();
        } catch (ClassCastException e)
        {
            Logger.e("Parent fragment must implement OnRouteToPoliceStationListener ", e);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

//* Event Handlers ***********************************************************************************

    @Override
    public void onOptionNavigate()
    {
        if (policeStation != null)
        {
            try
            {
                // For latitude 52.2 and longitude 21.0 this builds daddr=52.2,21.0; dirflg=d asks
                // for driving directions.
                String path = "http://maps.google.com/maps?daddr="
                        + policeStation.getLatLng().latitude + ","
                        + policeStation.getLatLng().longitude + "&dirflg=d";
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                // If no app handles the intent or the activity is gone, the catch logs the error
                // and enables the buttons again so the menu stays usable.
                getActivity().startActivity(navigation);
            } catch (Exception e)
            {
                Logger.e("Error when try  navigate to place : " + policeStation.getPoliceStationName(), e);
                e.printStackTrace();
                mapMenu.enableAllButtons();
            }
        }
    }

    @Override
    public void onOptionStreetView()
    {
        if (policeStation != null)
        {
            try
            {
                // The cbp and mz parameters are the same for every station; only the coordinates
                // change.
                String uri = "google.streetview:cbll="
                        + policeStation.getLatLng().latitude + ","
                        + policeStation.getLatLng().longitude
                        + "&cbp=1,99.56,,1,-5.27&mz=21";
                Intent streetview = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                getActivity().startActivity(streetview);
            } catch (Exception e)
            {
                Logger.e("Error when try run service street view for location : "
                        + policeStation.getPoliceStationName(), e);
                mapMenu.enableAllButtons();
            }
        }
    }

    @Override
    public void onOptionCall()
    {
        // Without a phone number the call option does nothing at all.
        if (policeStation != null && policeStation.getPhone() != null)
        {
            try
            {
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in instead of
                // placing the call.
                Intent call = new Intent(Intent.ACTION_VIEW);
                call.setData(Uri.parse("tel:" + policeStation.getPhone()));
                startActivity(call);
            } catch (Exception e)
            {
                Logger.e("Error when try  call to police station ; "
                        + policeStation.getPoliceStationName()
                        + " , phone nr : "
                        + policeStation.getPhone(), e);
                mapMenu.enableAllButtons();
            }
        }
    }

    @Override
    public void onOptionInfo()
    {
        if (policeStation != null && listener != null)
        {
            // The buttons stay disabled until onResume or enableMenu enables them again.
            mapMenu.disableAllButtons();
            listener.onPoliceStationDetails(policeStation);
        }
    }

    @Override
    public void onNoInternetConnection()
    {
        if (listener != null)
        {
            listener.onNoInternetConnection();
        }
    }

    /**
     * Enables the buttons after a 300 ms delay posted on the menu view; mapMenu must be set when
     * this is called.
     */
    public void enableMenu()
    {
        mapMenu.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment may have been removed during the delay, so the task checks that it
                // is still added before touching the menu.
                if (isAdded() && mapMenu != null)
                {
                    mapMenu.enableAllButtons();
                }
            }
        }, 300);
    }

//* Callbacks ****************************************************************************************

    static String getFragmentTag()
    {
        return "POLICE_MENU";
    }

    /**
     * The parent fragment must implement this; onAttach casts the parent to it.
     */
    interface OnRouteToPoliceStationListener
    {

        void onNoInternetConnection();

        void onPoliceStationDetails(PoliceStationTO policeStationTO);

    }

}

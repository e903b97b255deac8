/*
 * Hosts PoliceStationDetailsFragment in R.id.container and keeps the header title and top menu in
 * step with whichever fragment is in that container. newIntent puts the station id and user
 * position into the intent extras. On first creation, onCreate reads them back under
 * "policeStationIdKey" and "lastUserPositionKey", with -1 as the default id. Later fragments
 * pushed on the back stack change the title through the back stack listener.
 */
package com.evririo.android.mk.ui.details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evririo.android.mk.MkApplication;
import com.evririo.android.mk.R;
import com.google.android.gms.maps.model.LatLng;

public class PoliceStationDetailsActivity extends FragmentActivity {


    public static Intent newIntent(Context context, long policeStationId, LatLng userPosition) {
        Bundle args = PoliceStationDetailsFragment.createArguments(policeStationId, userPosition);
        Intent intent = new Intent(context, PoliceStationDetailsActivity.class);
        intent.putExtras(args);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MkApplication.setLocale(getApplicationContext());
        // When the portrait_only resource is true, the orientation is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_police_station_details);

        ButterKnife.findById(this, R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView title = ((TextView) findViewById(R.id.title));

        // This runs only when the back stack changes, so the first fragment, which is not added to
        // the back stack, keeps the layout's default title. The second check overrides the first
        // for the two search fragments. The top menu is hidden only when the container holds the
        // generated PolicemanListFragment_ type.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof PolicemanDetailsFragment) {
                    title.setText(R.string.mk_cop_detail_title);
                } else {
                    title.setText(R.string.mk_details_title);
                }

                if(fragment instanceof PolicemanSearchByAddressFragment){
                    title.setText("ADRES");
                }else if(fragment instanceof PolicemanSearchByNameFragment){
                    title.setText("IMIĘ I NAZWISKO");
                }

                if (!(fragment instanceof PolicemanListFragment_)) {
                    showTopMenu();
                } else {
                    hideTopMenu();
                }
            }
        });


        // On recreation the FragmentManager restores the fragment itself, so adding it again here
        // would create a duplicate.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            Fragment fragment = PoliceStationDetailsFragment
                    .newInstance(getIntent().getLongExtra("policeStationIdKey", -1), (LatLng) getIntent().getParcelableExtra("lastUserPositionKey"));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

    }

    /**
     * Both helpers expect R.id.topMenu to be present in activity_police_station_details.
     */
    private void hideTopMenu() {
        findViewById(R.id.topMenu).setVisibility(View.GONE);
    }

    private void showTopMenu() {
        findViewById(R.id.topMenu).setVisibility(View.VISIBLE);
    }


}

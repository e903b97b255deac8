/*
 * Hosts PolicemanDetailsFragment in a screen with its own back button, locked to portrait when the
 * portrait_only resource is true. On first creation it copies the "policeStationIdKey" and
 * "policeman_id" long extras into the fragment's arguments, using -1 for any missing extra.
 */
package com.evririo.android.mk.ui.details;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.evririo.android.mk.R;

/**
 * Shows one policeman's details, given by the extras "policeStationIdKey" and "policeman_id".
 */
public class SearchPolicemanActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_search_policeman);

        // The on-screen back view takes the same path as the hardware back key.
        ButterKnife.findById(this, R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only on first creation; after a restore the FragmentManager recreates the fragment.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // These keys must match the ones PolicemanDetailsFragment reads; a missing extra is
            // forwarded as -1 rather than left out.
            args.putLong("policeStationIdKey", getIntent().getLongExtra("policeStationIdKey", -1));
            args.putLong("policeman_id", getIntent().getLongExtra("policeman_id", -1));
            PolicemanDetailsFragment fragment = new PolicemanDetailsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.search_container, fragment)
                    .commit();
        }
    }
}

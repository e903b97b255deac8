/*
 * Start screen whose buttons open settings, about, or MainActivity at a chosen menu position,
 * finishing itself after each launch. On creation it locks the screen to portrait when the
 * portrait_only resource says so and asks for fine location permission if it has not been granted.
 * Leaving the app takes two back presses within two seconds.
 */
package com.evririo.android.mk.ui.menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.evririo.android.mk.MainActivity;
import com.evririo.android.mk.R;
import com.evririo.android.mk.ui.aboutapp.AboutAppActivity;
import com.evririo.android.mk.ui.settings.SettingsActivity;
import com.evririo.android.mk.widgets.MainMenuView;

/**
 * Simple start activity containing main buttons to display proper activity.
 */
public class MenuActivity extends FragmentActivity
{

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Request code sent with the location permission request so its result can be identified.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 14;

//* lifecycle methods ********************************************************************************

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the resource is false, orientation follows the device.
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_menu);
        // Must come after setContentView, since findViewById needs the inflated layout.
        bindListeners();

        if (!isLocationPermissionGranted())
        {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission()
    {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }

    private boolean isLocationPermissionGranted()
    {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    //* private ******************************************************************************************

    private void bindListeners()
    {

        findViewById(R.id.menu_settings_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
                // Finishing removes the menu from the back stack, so back from the started screen
                // does not return here.
                finish();
            }
        });

        findViewById(R.id.menu_about_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(MenuActivity.this, AboutAppActivity.class));
                finish();
            }
        });

        findViewById(R.id.menu_list_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The list, map, search and favourites buttons differ only in the MenuItems
                // position they pass.
                startMainMenuWithPositionExtra(MainMenuView.MenuItems.LIST.position);
            }
        });

        findViewById(R.id.menu_map_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startMainMenuWithPositionExtra(MainMenuView.MenuItems.MAPS.position);
            }
        });

        findViewById(R.id.menu_search_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startMainMenuWithPositionExtra(MainMenuView.MenuItems.SEARCH.position);
            }
        });

        findViewById(R.id.menu_favourites_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startMainMenuWithPositionExtra(MainMenuView.MenuItems.FAVOURITES.position);
            }
        });
    }

    void startMainMenuWithPositionExtra(int position)
    {
        Intent intent = new Intent(MenuActivity.this, MainActivity.class);
        // The key must match the one the receiving activity reads.
        intent.putExtra("POSITION_EXTRA", position);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // A second press inside the window finishes the activity and ends the whole process with
        // System.exit(0).
        if (doubleBackToExitPressedOnce)
        {
            finish();
            System.exit(0);
            return;
        }
        doubleBackToExitPressedOnce = true;
        // The toast text says, in Polish, to press twice to exit.
        Toast.makeText(this, "Naciśnij dwa razy aby wyjść", Toast.LENGTH_SHORT).show();
        // If the presses are 2.5 s apart, the flag has already been reset, so each press only
        // shows the toast again.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}

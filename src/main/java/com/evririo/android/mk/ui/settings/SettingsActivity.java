/*
 * Shows two switches that read and write the stored update settings for Wi-Fi and mobile data,
 * plus a back control. onCreate inflates the layout, creates the preferences manager, copies the
 * stored values into the switches, and only then attaches listeners. Leaving by the back button or
 * the system back key opens the menu screen and finishes this one.
 */
package com.evririo.android.mk.ui.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.evririo.android.mk.R;
import com.evririo.android.mk.data.UpdateSettingsPreferencesManager;
import com.evririo.android.mk.ui.menu.MenuActivity;

public class SettingsActivity extends FragmentActivity {

	private SwitchCompat wifiSwitch;
	private SwitchCompat dataSwitch;
	private UpdateSettingsPreferencesManager updatePrefs;
	private View backButton;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set portrait orientation
		if (getResources().getBoolean(R.bool.portrait_only)) {
			// Portrait is forced only when the portrait_only boolean resource is true; otherwise
			// the default orientation handling applies.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.fragment_settings);

		// Must exist before fetchAndSetUpdateSettings runs, since that method reads the stored
		// flags from it.
		updatePrefs = new UpdateSettingsPreferencesManager(this);

		wifiSwitch = (SwitchCompat) findViewById(R.id.wifi_switch);
		dataSwitch = (SwitchCompat) findViewById(R.id.data_switch);

		backButton = findViewById(R.id.back);

		// The order matters: setChecked fires any attached OnCheckedChangeListener, so loading the
		// values after bindListeners would write the same values straight back into the
		// preferences.
		fetchAndSetUpdateSettings();

		bindListeners();
	}

	/**
	 * A switch missing from the layout, where findViewById returned null, is skipped rather than
	 * failing.
	 */
	private void fetchAndSetUpdateSettings() {
		if (updatePrefs != null) {
			if (wifiSwitch != null) {
				wifiSwitch.setChecked(updatePrefs.isWifiUpdateEnabled());
			}
			if (dataSwitch != null) {
				dataSwitch.setChecked(updatePrefs.isMobileDataUpdateEnabled());
			}
		}
	}

	/**
	 * Each toggle is saved at once, so no separate save step exists; the back button reuses the
	 * activity's own back handling.
	 */
	private void bindListeners() {
		if (wifiSwitch != null) {
			wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (updatePrefs != null) {
						updatePrefs.setIsWifiUpdateEnabled(isChecked);
					}

				}
			});
		}

		if (dataSwitch != null) {
			dataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (updatePrefs != null) {
						updatePrefs.setIsMobileDataEnabled(isChecked);
					}
				}
			});
		}

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The menu is started explicitly and this activity finished, so settings is not left on
		// the back stack under the menu.
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}

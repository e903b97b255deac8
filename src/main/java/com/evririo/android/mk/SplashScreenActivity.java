/*
 * Shows a splash layout and, after a delay, either opens the menu screen or, when offline and a
 * stored marker is missing, shows an alert whose OK button closes the screen.
 */
package com.evririo.android.mk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.evririo.android.mk.ui.menu.MenuActivity;
import com.evririo.android.mk.utils.Utils;

public class SplashScreenActivity extends FragmentActivity {
  private Handler handler = new Handler();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MkApplication.setLocale(getApplicationContext());

    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.activity_splash);
  }

  @Override protected void onResume() {
    super.onResume();
    // The check runs two seconds after each resume. The alert appears only when there is no
    // network and the "date_check" preferences lack the "d" key.
    handler.postDelayed(new Runnable() {

      @Override public void run() {
        SharedPreferences sharedPreferences =
            getApplicationContext().getSharedPreferences("date_check", MODE_PRIVATE);
        if (!Utils.isNetworkConnectionAvailable(SplashScreenActivity.this)
            && !sharedPreferences.contains("d")) {
          new AlertDialog.Builder(SplashScreenActivity.this).setTitle(R.string.no_connection)
              .setMessage(R.string.no_connection_desc)
              .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  SplashScreenActivity.this.finish();
                }
              })

          .show();
        } else {
          openMainMenu();
        }
      }
    }, 2000L);
  }

  private void openMainMenu() {
    Intent intent = new Intent(this, MenuActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a running MenuActivity instead of stacking a new one, and
    // finishing keeps back from returning to the splash.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  @Override protected void onPause() {
    super.onPause();
    // Removing every pending callback stops the delayed check from firing after the screen is
    // left, and the next onResume schedules it again.
    handler.removeCallbacksAndMessages(null);
  }
}

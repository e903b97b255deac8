/*
 * Hosts the main pager and a menu that mirror each other: picking a menu option moves the pager,
 * and selecting a page updates the menu. A filter popup sends its actions to a FilterCallback, and
 * name and address searches are held back by showInfo while the first data download runs. Results
 * from the station details screen and new intents move the pager to the map or to a requested
 * page, or end synchronization. Back either closes the popup or returns to the menu screen.
 */
package com.evririo.android.mk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evririo.android.mk.model.DownloadPolicemansService;
import com.evririo.android.mk.model.LocationDAO;
import com.evririo.android.mk.ui.maps.MapFragment;
import com.evririo.android.mk.ui.menu.MenuActivity;
import com.evririo.android.mk.utils.MainPagerAdapter;
import com.evririo.android.mk.utils.RateAppDialog;
import com.evririo.android.mk.utils.Utils;
import com.evririo.android.mk.widgets.MainAwarePager;
import com.evririo.android.mk.widgets.MainMenuView;
import com.google.android.gms.maps.model.LatLng;

public class MainActivity extends FragmentActivity implements MainMenuView.OnMenuChangeCallback, ViewPager.OnPageChangeListener {

  /**
   * Request code checked in onActivityResult; only results that arrive under it can move the map
   * to a station.
   */
  public static final int SHOW_POLICE_STATION_DETAILS_REQUEST = 43;

  private MainAwarePager pager;
  private MainMenuView menuView;

  /**
   * Binds the three filter actions to the given callback, and each action has both a popup button
   * and a floating button. The listeners are replaced on every call, so the latest callback wins,
   * and every click hides the popup afterwards.
   */
  public void showFilter(final FilterCallback filterCallback) {
    findViewById(R.id.filter_popup).setVisibility(View.VISIBLE);
    findViewById(R.id.search_units).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        filterCallback.searchUnits();
        findViewById(R.id.filter_popup).setVisibility(View.GONE);
      }
    });
    findViewById(R.id.search_policemans).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The callback runs only when showInfo reports no first download in progress; otherwise
        // the progress toast is shown instead, and the popup still closes.
        if (!showInfo(MainActivity.this)) {
          filterCallback.byName();
        }
        findViewById(R.id.filter_popup).setVisibility(View.GONE);
      }
    });
    findViewById(R.id.search_by_address).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!showInfo(MainActivity.this)) {
          filterCallback.byAddress();
        }
        findViewById(R.id.filter_popup).setVisibility(View.GONE);
      }
    });

    // The floating buttons repeat the popup actions, with the same gating for name and address
    // searches.
    findViewById(R.id.floatingActionButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        filterCallback.searchUnits();
        findViewById(R.id.filter_popup).setVisibility(View.GONE);
      }
    });
    findViewById(R.id.search_policemans_fab).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!showInfo(MainActivity.this)) {
          filterCallback.byName();
        }
        findViewById(R.id.filter_popup).setVisibility(View.GONE);
      }
    });
    findViewById(R.id.search_by_address_fab).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!showInfo(MainActivity.this)) {
          filterCallback.byAddress();
        }
        findViewById(R.id.filter_popup).setVisibility(View.GONE);
      }
    });
  }

  // Shows loading progress and returns true while the first data download is still running.
  public static boolean showInfo(Context context) {
    boolean isLoading = DownloadPolicemansService.isWorking;
    boolean showInfo = false;

    SharedPreferences sharedPreferences = context.getSharedPreferences("date_check", MODE_PRIVATE);
    // The toast appears only when the "p" key is absent from the "date_check" preferences and the
    // download service flag is set; once the key exists, this returns false and searches go
    // through.
    if (!sharedPreferences.contains("p") && isLoading) {
      showInfo = true;
      String message = "Trwa ładowanie danych. Proces ten może potrwać kilka minut i odbywa " +
          "się on tylko raz przy pierwszym uruchomieniu aplikacji. Proszę czekać 0%";
      try {
        // The percentage uses integer arithmetic: 250 saved of 1000 total gives 25000 / 1000 = 25.
        // If the expression throws, as with a total of zero, the catch keeps the 0% message.
        message = "Trwa ładowanie danych. Proces ten może potrwać kilka minut i odbywa się on " +
            "tylko raz przy pierwszym uruchomieniu aplikacji. Proszę czekać " +
            (LocationDAO.savedCount * 100) / LocationDAO.totalCount + "%";
      } catch (Throwable throwable) {
      }
      Spannable centeredText = new SpannableString(
          message);
      // The span centres the toast text and ends one character before the end of the message.
      centeredText.setSpan(
          new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
          message.length() - 1,
          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      Toast.makeText(context, centeredText, Toast.LENGTH_LONG).show();
    }

    return showInfo;
  }



  public interface FilterCallback {
    void searchUnits();
    void byName();
    void byAddress();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The locale is applied before setContentView so the layout inflates with resources in the
    // chosen language.
    MkApplication.setLocale(getApplicationContext());

    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_main);
    pager = (MainAwarePager) findViewById(R.id.pager);
    menuView = ButterKnife.findById(this, R.id.menu);
    menuView.setOnMenuChangeCallback(this);
    pager.requestTransparentRegion(pager);
    // Keeps up to three pages on each side of the current one alive, so switching between them
    // does not recreate their fragments.
    pager.setOffscreenPageLimit(3);
    pager.addOnPageChangeListener(this);
    pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

    // Runs only on a fresh start, so a recreated activity neither jumps to the intent's page again
    // nor re-runs the rate dialog setup.
    if (null == savedInstanceState) {
      if (getIntent().hasExtra(POSITION_EXTRA)) {
        setPagerToPassedExtraPosition(getIntent());
      }

      RateAppDialog.initRateAppDialog(getSupportFragmentManager(), getApplicationContext(),
          getString(R.string.app_name));
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // All three must hold: an OK result, this request code and a station id extra. -1 is the value
    // getLongExtra falls back to and is treated as no station.
    if (resultCode == RESULT_OK && requestCode == SHOW_POLICE_STATION_DETAILS_REQUEST &&
        Utils.intentHasExtraData(data, "policeDetailsMarker")) {
      long stationId =
          data.getLongExtra("policeDetailsMarker", -1L);
      if (stationId != -1L) {
        if (pager != null) {
          // The pager moves to the map page first; the station is focused only if the map fragment
          // is attached and reports a map, and otherwise the page switch is all that happens.
          pager.setCurrentItem(MainMenuView.MenuItems.MAPS.position, true);
          MapFragment mapFragment = pager.getMapFragment(getSupportFragmentManager());
          if (mapFragment != null && mapFragment.isAdded() && mapFragment.isMap()) {
            // When a last user position was returned, it is passed to moveToMarker together with
            // the station id.
            if (Utils.intentHasExtraData(data, "lastUserPositionKey")) {
              LatLng lastUserPosition = data.getParcelableExtra("lastUserPositionKey");
              mapFragment.moveToMarker(stationId, lastUserPosition);
            } else {
              mapFragment.moveToMarker(stationId);
            }
          }
        }
      }
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // A refresh flag set to true ends synchronization on the pager before any requested page
    // position is applied.
    if ((null != intent)) {
      if (pager != null) {
        if (Utils.intentHasExtraData(intent, "REFRESH_LOCATIONS")) {
          boolean refreshLocations = intent.getBooleanExtra("REFRESH_LOCATIONS", false);
          if (refreshLocations) {
            pager.synchronizationEnd(getSupportFragmentManager());
          }
        }
      }
      setPagerToPassedExtraPosition(intent);
    }
  }

  private void setPagerToPassedExtraPosition(Intent intent) {
    // Does nothing without the extra or before the pager exists. Unlike menu choices, the jump is
    // not animated.
    if ((null != intent) && intent.hasExtra(POSITION_EXTRA)) {
      if (pager != null) {
        int positionToSet =
            intent.getIntExtra(POSITION_EXTRA, MainMenuView.MenuItems.LIST.position);
        pager.setCurrentItem(positionToSet, false);
      }
    }
  }

  public void synchroEnd() {
    pager.synchronizationEnd(getSupportFragmentManager());
  }

  public static final String POSITION_EXTRA = "POSITION_EXTRA";

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Removes everything super.onSaveInstanceState wrote, including view and fragment state, so
    // nothing is restored from it on recreation.
    outState.clear();
  }

  /**
   * Colour 0 is fully transparent and is used for the map and search pages; -1 is opaque white and
   * is used for the favourites and list pages.
   */
  @Override public void onOptionMapsChecked() {
    menuView.setBackgroundColor(0);
    pager.setCurrentItem(MainMenuView.MenuItems.MAPS.position, true);
  }

  @Override public void onOptionFavouritesChecked() {
    menuView.setBackgroundColor(-1);
    pager.setCurrentItem(MainMenuView.MenuItems.FAVOURITES.position, true);
  }

  @Override public void onOptionListChecked() {
    menuView.setBackgroundColor(-1);
    pager.setCurrentItem(MainMenuView.MenuItems.LIST.position, true);
  }

  @Override public void onOptionSearchChecked() {
    menuView.setBackgroundColor(0);
    pager.setCurrentItem(MainMenuView.MenuItems.SEARCH.position, true);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Keeps the menu in step with swiping; together with the onOption methods, pager and menu follow
   * each other.
   */
  @Override public void onPageSelected(int position) {
    menuView.setState(position);
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onBackPressed() {
    // Back first closes an open filter popup. Only when the popup is hidden does it open the menu
    // screen and finish this activity.
    if (findViewById(R.id.filter_popup).getVisibility() == View.VISIBLE) {
      findViewById(R.id.filter_popup).setVisibility(View.GONE);
    } else {
      startMenuActivity();
      finish();
    }
  }

  private void startMenuActivity() {
    Intent intent = new Intent(this, MenuActivity.class);
    startActivity(intent);
  }

  /**
   * Hides whichever view is passed in, not necessarily the filter popup.
   */
  public void hideFilter(View view) {
    view.setVisibility(View.GONE);
  }
}

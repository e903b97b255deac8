/*
 * Subclass that fills the fragment arguments into their fields and runs ui once the view exists.
 * onCreate installs its own notifier, reads latitude, longitude and locationId from the arguments
 * and registers itself. onViewCreated then notifies, which calls onViewChanged and so ui.
 * FragmentBuilder_ writes the same keys into the arguments Bundle.
 */
package com.evririo.android.mk.ui.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PolicemanListFragment_ extends PolicemanListFragment
    implements HasViews, OnViewChangedListener {

  public static final String LATITUDE_ARG = "latitude";

  public static final String LOCATION_ID_ARG = "locationId";

  public static final String LONGITUDE_ARG = "longitude";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored after super.onCreate, so the registration in init_ lands
    // only on this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
  }

  private void init_(Bundle savedInstanceState) {
    injectFragmentArguments_();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Only keys that are present overwrite a field; a missing key leaves its default, so a missing
    // latitude stays 0 and means no position.
    if (args_!= null) {
      if (args_.containsKey(LATITUDE_ARG)) {
        latitude = args_.getDouble(LATITUDE_ARG);
      }
      if (args_.containsKey(LONGITUDE_ARG)) {
        longitude = args_.getDouble(LONGITUDE_ARG);
      }
      if (args_.containsKey(LOCATION_ID_ARG)) {
        locationId = args_.getLong(LOCATION_ID_ARG);
      }
    }
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Runs ui every time a view is created, including each new view of a retained instance.
    ui();
  }

  /**
   * Builds a PolicemanListFragment_ whose arguments use the same keys that
   * injectFragmentArguments_ reads.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, PolicemanListFragment> {

    @Override
    public PolicemanListFragment build() {
      PolicemanListFragment_ fragment_ = new PolicemanListFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ latitude(double latitude) {
      args.putDouble(LATITUDE_ARG, latitude);
      return this;
    }

    public FragmentBuilder_ longitude(double longitude) {
      args.putDouble(LONGITUDE_ARG, longitude);
      return this;
    }

    public FragmentBuilder_ locationId(long locationId) {
      args.putLong(LOCATION_ID_ARG, locationId);
      return this;
    }
  }
}

/*
 * Connects the PoliceStationDetailsFragment fields that carry @BindView annotations to their views
 * in an inflated layout, and clears those fields again on unbind. The constructor finds each
 * required view by id and type, and unbind resets every field it set.
 */
package com.evririo.android.mk.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;
import com.evririo.android.mk.widgets.DetailsLinksView;

/**
 * Holds the bound fragment until unbind, so a second unbind can be detected.
 */
public class PoliceStationDetailsFragment_ViewBinding implements Unbinder {
  private PoliceStationDetailsFragment target;

  @UiThread
  public PoliceStationDetailsFragment_ViewBinding(PoliceStationDetailsFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another type, naming the field in
    // the message.
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationStreet = Utils.findRequiredViewAsType(source, R.id.police_station_street, "field 'policeStationStreet'", TextView.class);
    target.policeStationDescription = Utils.findRequiredViewAsType(source, R.id.police_station_description, "field 'policeStationDescription'", TextView.class);
    target.policeStationPostcodeAndCity = Utils.findRequiredViewAsType(source, R.id.police_station_postcode_and_city, "field 'policeStationPostcodeAndCity'", TextView.class);
    target.policeStationPhone = Utils.findRequiredViewAsType(source, R.id.police_station_phone, "field 'policeStationPhone'", TextView.class);
    target.locationMap = Utils.findRequiredViewAsType(source, R.id.location_map, "field 'locationMap'", ImageView.class);
    target.detailsLinksView = Utils.findRequiredViewAsType(source, R.id.details_links, "field 'detailsLinksView'", DetailsLinksView.class);
    target.favouriteButton = Utils.findRequiredViewAsType(source, R.id.favourite_button, "field 'favouriteButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PoliceStationDetailsFragment target = this.target;
    // A second call throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the eight bound fields are reset; the menu field and the fragment state are left as
    // they are.
    target.policeStationName = null;
    target.policeStationStreet = null;
    target.policeStationDescription = null;
    target.policeStationPostcodeAndCity = null;
    target.policeStationPhone = null;
    target.locationMap = null;
    target.detailsLinksView = null;
    target.favouriteButton = null;
  }
}

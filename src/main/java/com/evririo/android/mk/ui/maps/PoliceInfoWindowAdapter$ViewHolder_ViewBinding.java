/*
 * Connects the four TextViews of a PoliceInfoWindowAdapter.ViewHolder to views found by id under a
 * source view, and sets them back to null in unbind.
 */
package com.evririo.android.mk.ui.maps;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;

public class PoliceInfoWindowAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private PoliceInfoWindowAdapter.ViewHolder target;

  @UiThread
  public PoliceInfoWindowAdapter$ViewHolder_ViewBinding(PoliceInfoWindowAdapter.ViewHolder target,
      View source)
  {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has the wrong type; the
    // quoted field name appears in that error.
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationStreet = Utils.findRequiredViewAsType(source, R.id.police_station_street, "field 'policeStationStreet'", TextView.class);
    target.policeStationPostcodeAndCity = Utils.findRequiredViewAsType(source, R.id.police_station_postcode_and_city, "field 'policeStationPostcodeAndCity'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    PoliceInfoWindowAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.policeStationName = null;
    target.policeStationStreet = null;
    target.policeStationPostcodeAndCity = null;
    target.distance = null;
  }
}

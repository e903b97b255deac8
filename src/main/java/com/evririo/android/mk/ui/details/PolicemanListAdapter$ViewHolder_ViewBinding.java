/*
 * Binds the row views of PolicemanListAdapter.ViewHolder from an inflated row and clears them
 * again. The constructor looks up each view by id and stores it in the holder's fields, and unbind
 * sets those same fields to null. Each binding can be unbound only once.
 */
package com.evririo.android.mk.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;

public class PolicemanListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PolicemanListAdapter.ViewHolder target;

  @UiThread
  public PolicemanListAdapter$ViewHolder_ViewBinding(PolicemanListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if source lacks the id, so the row layout must contain all five ids.
    target.policeStationMainLayout = Utils.findRequiredView(source, R.id.police_station_main_layout, "field 'policeStationMainLayout'");
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationAddress = Utils.findRequiredViewAsType(source, R.id.police_station_address, "field 'policeStationAddress'", TextView.class);
    target.policeStationAddress2 = Utils.findRequiredViewAsType(source, R.id.police_station_address2, "field 'policeStationAddress2'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PolicemanListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.policeStationMainLayout = null;
    target.policeStationName = null;
    target.policeStationAddress = null;
    target.policeStationAddress2 = null;
    target.distance = null;
  }
}

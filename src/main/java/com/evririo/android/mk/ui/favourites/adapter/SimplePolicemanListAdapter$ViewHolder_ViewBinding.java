/*
 * Binds the five views of a policeman row's ViewHolder from the row view and clears them on
 * unbind. The main layout is looked up with findRequiredView as a plain View, so any view type
 * works there. The text fields must be TextViews, or binding fails with the quoted field name. A
 * second unbind throws IllegalStateException because the first call clears target.
 */
package com.evririo.android.mk.ui.favourites.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;

public class SimplePolicemanListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimplePolicemanListAdapter.ViewHolder target;

  @UiThread
  public SimplePolicemanListAdapter$ViewHolder_ViewBinding(SimplePolicemanListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.policeStationMainLayout = Utils.findRequiredView(source, R.id.police_station_main_layout, "field 'policeStationMainLayout'");
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationAddress = Utils.findRequiredViewAsType(source, R.id.police_station_address, "field 'policeStationAddress'", TextView.class);
    target.policeStationAddress2 = Utils.findRequiredViewAsType(source, R.id.police_station_address2, "field 'policeStationAddress2'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimplePolicemanListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.policeStationMainLayout = null;
    target.policeStationName = null;
    target.policeStationAddress = null;
    target.policeStationAddress2 = null;
    target.distance = null;
  }
}

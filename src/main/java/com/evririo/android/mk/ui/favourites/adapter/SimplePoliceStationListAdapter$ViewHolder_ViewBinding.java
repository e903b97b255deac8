/*
 * Binds the four views of a station row's ViewHolder from the row view and clears them again on
 * unbind. Each lookup uses findRequiredViewAsType, which fails, naming the quoted field, when the
 * id is missing or the view has another type. unbind works only once: the first call clears
 * target, so a second call throws IllegalStateException.
 */
package com.evririo.android.mk.ui.favourites.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;

public class SimplePoliceStationListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimplePoliceStationListAdapter.ViewHolder target;

  @UiThread
  public SimplePoliceStationListAdapter$ViewHolder_ViewBinding(SimplePoliceStationListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.policeStationMainLayout = Utils.findRequiredViewAsType(source, R.id.police_station_main_layout, "field 'policeStationMainLayout'", FrameLayout.class);
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationAddress = Utils.findRequiredViewAsType(source, R.id.police_station_address, "field 'policeStationAddress'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimplePoliceStationListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.policeStationMainLayout = null;
    target.policeStationName = null;
    target.policeStationAddress = null;
    target.distance = null;
  }
}

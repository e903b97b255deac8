/*
 * Attaches the five view fields of an AddressSearchResultsAdapter.ViewHolder to child views of a
 * row when constructed, and sets them back to null on unbind. The holder is kept in a field only
 * until unbind, so a second unbind is rejected.
 */
package com.evririo.android.mk.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;

public class AddressSearchResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared on the first unbind; null means the bindings are already
   * gone.
   */
  private AddressSearchResultsAdapter.ViewHolder target;

  @UiThread
  public AddressSearchResultsAdapter$ViewHolder_ViewBinding(AddressSearchResultsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup uses a butterknife Utils helper that throws, naming the field, if the row has no
    // view with that id.
    target.policeStationMainLayout = Utils.findRequiredView(source, R.id.police_station_main_layout, "field 'policeStationMainLayout'");
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationAddress = Utils.findRequiredViewAsType(source, R.id.police_station_address, "field 'policeStationAddress'", TextView.class);
    target.policeStationAddress2 = Utils.findRequiredViewAsType(source, R.id.police_station_address2, "field 'policeStationAddress2'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressSearchResultsAdapter.ViewHolder target = this.target;
    // A second unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.policeStationMainLayout = null;
    target.policeStationName = null;
    target.policeStationAddress = null;
    target.policeStationAddress2 = null;
    target.distance = null;
  }
}

/*
 * Binds a RecentSearchesAdapter.ViewHolder to the views of one row: the constructor looks up four
 * required child views of source by id and stores them in the holder's fields, and unbind sets
 * those fields back to null. Each binding can be released only once.
 */
package com.evririo.android.mk.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;

public class RecentSearchesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and that null is how a second unbind is detected.
   */
  private RecentSearchesAdapter.ViewHolder target;

  @UiThread
  public RecentSearchesAdapter$ViewHolder_ViewBinding(RecentSearchesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when source has no view with this id or the view is not of the
    // given class, and the quoted field name goes into that failure's message.
    target.policeStationMainLayout = Utils.findRequiredViewAsType(source, R.id.police_station_main_layout, "field 'policeStationMainLayout'", FrameLayout.class);
    target.policeStationName = Utils.findRequiredViewAsType(source, R.id.police_station_name, "field 'policeStationName'", TextView.class);
    target.policeStationAddress = Utils.findRequiredViewAsType(source, R.id.police_station_address, "field 'policeStationAddress'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentSearchesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind call fails at
    // the null check above.
    this.target = null;

    target.policeStationMainLayout = null;
    target.policeStationName = null;
    target.policeStationAddress = null;
    target.distance = null;
  }
}

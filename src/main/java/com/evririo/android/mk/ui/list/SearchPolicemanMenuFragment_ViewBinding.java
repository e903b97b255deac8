package com.evririo.android.mk.ui.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;
import com.evririo.android.mk.widgets.EditTextWithDelete;

/**
 * Connects a SearchPolicemanMenuFragment to its view. It finds the search field and the
 * ImageButton cancel by id and assigns them to the fragment. Changes to the field's text and
 * debounced clicks on the button are sent to onTextSearchChangedAfter and onCancelSearchAction.
 * The constructor must run before any events are delivered, and unbind detaches everything exactly
 * once.
 */
public class SearchPolicemanMenuFragment_ViewBinding implements Unbinder {
  private SearchPolicemanMenuFragment target;

  private View view2131230939;

  /**
   * Held so unbind can remove this same watcher object from the field.
   */
  private TextWatcher view2131230939TextWatcher;

  private View view2131230752;

  @UiThread
  public SearchPolicemanMenuFragment_ViewBinding(final SearchPolicemanMenuFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_panel, "field 'searchPoliceStation' and method 'onTextSearchChangedAfter'");
    // castView checks the found view against EditTextWithDelete before assigning it to the
    // fragment field.
    target.searchPoliceStation = Utils.castView(view, R.id.search_panel, "field 'searchPoliceStation'", EditTextWithDelete.class);
    view2131230939 = view;
    view2131230939TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // The Editable passed on is the one the fragment's delayed runnable later reads with
        // toString.
        target.onTextSearchChangedAfter(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131230939TextWatcher);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelSearchAction'");
    // The cancel button is cast to ImageButton to match the fragment's field type.
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", ImageButton.class);
    view2131230752 = view;
    // Debouncing keeps quick double taps from posting SearchCancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelSearchAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPolicemanMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail fast instead of clearing twice.
    this.target = null;

    target.searchPoliceStation = null;
    target.cancel = null;

    ((TextView) view2131230939).removeTextChangedListener(view2131230939TextWatcher);
    view2131230939TextWatcher = null;
    view2131230939 = null;
    view2131230752.setOnClickListener(null);
    view2131230752 = null;
  }
}

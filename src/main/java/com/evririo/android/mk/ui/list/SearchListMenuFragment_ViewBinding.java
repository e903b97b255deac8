/*
 * Connects a SearchListMenuFragment to its inflated view by looking up the search field and the
 * cancel button by id and storing them in the fragment's fields. It also sends each
 * after-text-changed event of the field and each debounced click of the button back to the
 * fragment's handler methods. The constructor does all the wiring, and unbind undoes it once,
 * clearing the fragment's fields and detaching both listeners so the views stop calling into the
 * fragment.
 */
package com.evririo.android.mk.ui.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evririo.android.mk.R;
import com.evririo.android.mk.widgets.EditTextWithDelete;

public class SearchListMenuFragment_ViewBinding implements Unbinder {
  private SearchListMenuFragment target;

  /**
   * Kept so unbind can reach the search field again and detach the watcher from it.
   */
  private View view2131230939;

  /**
   * The same watcher instance must be kept, because removeTextChangedListener only drops the exact
   * object that was added.
   */
  private TextWatcher view2131230939TextWatcher;

  private View view2131230752;

  @UiThread
  public SearchListMenuFragment_ViewBinding(final SearchListMenuFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method that need this view, for the error
    // raised when the id is not found in source.
    view = Utils.findRequiredView(source, R.id.search_panel, "field 'searchPoliceStation' and method 'onTextSearchChangedAfter'");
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
        // Only this callback forwards to the fragment; the other two are left empty, so the
        // fragment sees each edit once, after the buffer has changed.
        target.onTextSearchChangedAfter(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131230939TextWatcher);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelSearchAction'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    view2131230752 = view;
    // A debouncing listener ignores rapid repeat clicks, so one burst of taps cancels the search
    // once.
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
    SearchListMenuFragment target = this.target;
    // A second unbind finds target already null and throws here, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchPoliceStation = null;
    target.cancel = null;

    ((TextView) view2131230939).removeTextChangedListener(view2131230939TextWatcher);
    view2131230939TextWatcher = null;
    view2131230939 = null;
    // Clearing the click listener drops the anonymous listener, which holds the fragment through
    // the captured target.
    view2131230752.setOnClickListener(null);
    view2131230752 = null;
  }
}

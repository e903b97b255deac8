/*
 * Subclass of SearchFragment that wires its views. onCreate registers the fragment as a
 * view-changed listener, and onCreateView inflates fragment_search when the base class returns no
 * view. onViewCreated then notifies the listener, and onViewChanged finds recentListView, hooks up
 * the back button and calls setup. onDestroyView drops the view references, and the nested builder
 * creates instances that carry arguments.
 */
package com.evririo.android.mk.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evririo.android.mk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragment_ extends SearchFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The fragment's own notifier is installed only while init_ registers listeners, and the
    // previous one is restored afterwards, so registration goes to this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, because contentView_ is unset at
    // those times.
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_search, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Set to null so the destroyed view's list is no longer held; refetchRecentSearches checks for
    // this null.
    recentListView = null;
  }

  private void init_(Bundle savedInstanceState) {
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

  @Override
  public void onViewChanged(HasViews hasViews) {
    recentListView = (ListView) hasViews.internalFindViewById(R.id.recent_searches_list);
    // The back handler is attached only if the layout contains a back view.
    View view_back = hasViews.internalFindViewById(R.id.back);
    if (view_back != null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SearchFragment_.this.onMenuBackClick();
        }
      });
    }
    // setup runs last because it uses recentListView, which is assigned above.
    setup();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SearchFragment> {

    @Override
    public SearchFragment build() {
      SearchFragment_ fragment_ = new SearchFragment_();
      // args holds whatever arguments were put on the builder before build.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}

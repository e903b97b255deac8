/*
 * Subclass of FavouritesFragment that finds views and runs the lifecycle steps behind the parent's
 * annotations. onCreate registers this instance with a notifier. onCreateView inflates
 * fragment_favourites when the parent returns no view. onViewCreated fires the notifier so
 * onViewChanged can fill the view fields, attach the back click and call setup. onDestroyView
 * clears those fields again, which the parent's refetch methods check for null. builder() creates
 * instances of this subclass.
 */
package com.evririo.android.mk.ui.favourites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.evririo.android.mk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavouritesFragment_
        extends FavouritesFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers the listener, then restores the
        // previous notifier so other registrations are left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup made then leaves
        // the field null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_favourites, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields drops references to the destroyed view and lets the null checks in
        // onResume's refetch methods skip lists that no longer exist.
        contentView_ = null;
        unitsListView = null;
        policemenListView = null;
        unitsButton = null;
        policemenButton = null;
        categoriesGroup = null;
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
        unitsListView = (ListView) hasViews.internalFindViewById(R.id.units_list);
        policemenListView = (ListView) hasViews.internalFindViewById(R.id.policemen_list);
        unitsButton = (ToggleButton) hasViews.internalFindViewById(R.id.units_button);
        policemenButton = (ToggleButton) hasViews.internalFindViewById(R.id.policemen_button);
        categoriesGroup = (RadioGroup) hasViews.internalFindViewById(R.id.categories_radio_group);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuBackClick();
                }
            });
        }
        setup();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FavouritesFragment> {

        @Override
        public FavouritesFragment build() {
            FavouritesFragment_ fragment_ = new FavouritesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

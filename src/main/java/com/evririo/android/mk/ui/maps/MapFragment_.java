/*
 * Subclass that wires MapFragment's click handler: during onCreate it registers for view-change
 * notification, it keeps the root view from onCreateView, and once the view exists it attaches a
 * listener on R.id.back that calls onMenuBackClick. FragmentBuilder_ creates instances that carry
 * the builder's arguments.
 */
package com.evririo.android.mk.ui.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.android.mk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapFragment_
        extends MapFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration in
        // init_ reaches this fragment's notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, before onCreateView or after onDestroyView.
        return (contentView_==null)?null:(T)contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view means lookups stop finding stale views.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that the content view is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The listener is attached only when the layout contains R.id.back.
        View view_b = hasViews.internalFindViewById(R.id.back);
        if (view_b!=null) {
            view_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapFragment_.this.onMenuBackClick();
                }
            });
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MapFragment> {

        @Override
        public MapFragment build() {
            // Instances come from this subclass, so the click wiring applies.
            MapFragment_ fragment_ = new MapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

/*
 * A subclass that AndroidAnnotations wires onto the fragment so that ui() runs after the view is
 * created. onCreate installs this fragment's notifier while init_ registers the fragment as a
 * view-change listener. onViewCreated then fires that notifier, which calls onViewChanged and so
 * ui(). Instances must be this subclass, for example through builder(), or ui() is never called.
 */
package com.evririo.android.mk.ui.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PoliceManSearchResultFragment_
    extends PoliceManSearchResultFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored afterwards, so the registration in init_ lands only on
        // this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, because contentView_ is set and
        // cleared by those two methods.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires on every view creation, including a return from the back stack, so ui()
        // reruns the search each time.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PoliceManSearchResultFragment_.FragmentBuilder_ builder() {
        return new PoliceManSearchResultFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ui();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PoliceManSearchResultFragment_.FragmentBuilder_, PoliceManSearchResultFragment>
    {


        @Override
        public PoliceManSearchResultFragment build() {
            // The arguments collected by the builder become the fragment's arguments.
            PoliceManSearchResultFragment_ fragment_ = new PoliceManSearchResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

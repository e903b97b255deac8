/*
 * Connects the annotated list fragment to its layout. It inflates the layout when the base class
 * returns no view, looks up the views by id into the base fields, attaches the back-click and list
 * item-click listeners, and then calls setup. onCreate registers this fragment on its own
 * notifier, and onViewCreated fires that notifier, so onViewChanged runs after each view creation.
 * onDestroyView clears the view references, and builder() creates instances that carry arguments.
 */
package com.evririo.android.mk.ui.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.mk.R;
import com.evririo.android.mk.model.PoliceStationTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PoliceStationListFragment_
    extends PoliceStationListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier for the duration of init, so the registration in init_
        // lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after it is destroyed.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_police_station_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releases the destroyed views. Later code in the base class must cope with these fields
        // being null.
        swipeLayout = null;
        emptyText = null;
        listView = null;
        progressContainer = null;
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

    /**
     * Runs on every view creation. setup() is called last, so the fields and listeners are in
     * place before it touches them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        emptyText = ((TextView) hasViews.internalFindViewById(R.id.internalEmpty));
        listView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        progressContainer = hasViews.internalFindViewById(R.id.progressContainer);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PoliceStationListFragment_.this.onMenuBackClick();
                }

            }
            );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row's adapter item is cast to PoliceStationTO; itemClicked
                    // ignores a null item.
                    PoliceStationListFragment_.this.itemClicked(((PoliceStationTO) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PoliceStationListFragment_.FragmentBuilder_, PoliceStationListFragment>
    {


        @Override
        public PoliceStationListFragment build() {
            PoliceStationListFragment_ fragment_ = new PoliceStationListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

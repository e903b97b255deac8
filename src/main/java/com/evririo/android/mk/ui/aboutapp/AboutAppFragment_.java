/*
 * Subclass that performs the view binding declared by annotations on AboutAppFragment. During
 * onCreate it registers itself with its own notifier, then restores the previous notifier. Once
 * the view exists, onViewCreated fires that notifier, which calls onViewChanged to look up the
 * three views, attach the back click handler and run setup. onDestroyView drops every view
 * reference so no destroyed view is kept. Instances should come from builder() so the arguments
 * are set.
 */
package com.evririo.android.mk.ui.aboutapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evririo.android.mk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutAppFragment_
        extends AboutAppFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this fragment with onViewChangedNotifier_ rather than with
        // a notifier of some other component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the layout named in @EFragment when the parent class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about_app, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        aboutAsView = null;
        version = null;
        back = null;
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
        aboutAsView = ((TextView) hasViews.internalFindViewById(R.id.about_app));
        version = ((TextView) hasViews.internalFindViewById(R.id.version));
        back = ((ImageButton) hasViews.internalFindViewById(R.id.back));
        // Null when the layout lacks that id, and the handler is then not attached.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutAppFragment_.this.onBackPressed();
                }

            });
        }
        // Called last so setup sees the bound version view.
        setup();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AboutAppFragment>
    {


        @Override
        public AboutAppFragment build() {
            // Builds the generated class rather than the base one, so the binding takes place.
            AboutAppFragment_ fragment_ = new AboutAppFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

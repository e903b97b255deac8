/*
 * Screen showing app information and the version, with a back button that returns to the previous
 * screen. Views are bound by the generated AboutAppFragment_ subclass, which is the class to
 * instantiate.
 */
package com.evririo.android.mk.ui.aboutapp;

import android.widget.ImageButton;
import android.widget.TextView;

import com.evririo.android.mk.MkApplication;
import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_about_app)
public class AboutAppFragment extends BaseFragment{

    @Click(R.id.back)
    void onBackPressed() {
        getActivity().onBackPressed();
    }

    @ViewById(R.id.about_app)
    TextView aboutAsView;

    @ViewById(R.id.version)
    TextView version;

    @ViewById(R.id.back)
    ImageButton back;

    @AfterViews
    void setup() {
        // Runs after the views are bound; a version name of 1.4 shows as v1.4.
        version.setText(String.format("v%s", MkApplication.getVersionName(getActivity())));
    }
}

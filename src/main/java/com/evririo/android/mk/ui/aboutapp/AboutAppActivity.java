/*
 * Hosts the about fragment above a social links bar and answers the bar's callbacks. Each social
 * option passes its address to Utils.sendExternalIntent and then enables every bar button again.
 * With no network the activity shows a centered long toast, and that path also ends by enabling
 * the buttons. Back does not pop to the previous screen: it starts MenuActivity and finishes this
 * one.
 */
package com.evririo.android.mk.ui.aboutapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.mk.R;
import com.evririo.android.mk.ui.menu.MenuActivity;
import com.evririo.android.mk.utils.Address;
import com.evririo.android.mk.utils.Utils;
import com.evririo.android.mk.widgets.SocialTabView;

/**
 * Shows the About fragment above the social links bar.
 */
public class AboutAppActivity extends FragmentActivity implements SocialTabView.OnSocialMenuCallback {

    private SocialTabView socialTabView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation lock depends on a boolean resource, so some configurations stay free to
        // rotate; it is requested before the layout is set.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_about_app);

        socialTabView = (SocialTabView) findViewById(R.id.social_menu);
        // The callback is registered before the buttons are enabled, so a tap that arrives right
        // after enabling already has a receiver.
        socialTabView.setOnSocialMenuCallback(this);
        socialTabView.enableAllButtons();

        // After a restore the FragmentManager brings the fragment back itself.
        if (savedInstanceState == null) {
            // replace rather than add keeps a single fragment in the container even if something
            // was already placed there.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, AboutAppFragment_.builder().build())
                    .commit();
        }
    }

    @Override
    public void onOptionYoutube() {
        Utils.sendExternalIntent(this, Address.SOCIAL_YOUTUBE);
        // Every callback in this activity, including the offline one, ends by enabling the
        // buttons, so the bar accepts the next tap once this one is handled.
        socialTabView.enableAllButtons();
    }

    @Override
    public void onOptionFacebook() {
        Utils.sendExternalIntent(this, Address.SOCIAL_FACEBOOK);
        socialTabView.enableAllButtons();
    }

    @Override
    public void onOptionTwitter() {
        Utils.sendExternalIntent(this, Address.SOCIAL_TWEET);
        socialTabView.enableAllButtons();
    }

    @Override
    public void onNoInternetConnection() {
        Toast t = Toast.makeText(this, R.string.alert_info_no_internet_connection, Toast.LENGTH_LONG);
        // Only the vertical gravity is set and both offsets are zero, so the toast sits at the
        // middle height of the screen.
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.show();
        socialTabView.enableAllButtons();
    }

    /**
     * Back, the hardware key or the fragment's button, always returns to MenuActivity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MenuActivity.class));
        // finish removes this activity, so backing out of MenuActivity does not return here.
        finish();
    }
}

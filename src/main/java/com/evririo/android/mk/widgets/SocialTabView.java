package com.evririo.android.mk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.Utils;

/**
 * Custom View that holds buttons for the social options menu
 */
public class SocialTabView extends LinearLayout {

    private View optionFacebook;
    private View optionYoutube;
    private View optionTweeter;

    private OnSocialMenuCallback callback;

    public SocialTabView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SocialTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.item_custom_social_menu, this, true);
        }

        optionFacebook = ButterKnife.findById(this, R.id.option_facebook);
        optionYoutube = ButterKnife.findById(this, R.id.option_youtube);
        optionTweeter = ButterKnife.findById(this, R.id.option_tweet);

        // All options start disabled, so nothing responds until enableAllButtons is called.
        disableAllButtons();

        optionYoutube.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling before reporting means a double tap reaches the callback once; the
                // owner re-enables the menu when it is done with the selection.
                disableAllButtons();

                // Without a callback, the tap is swallowed and the options stay disabled.
                if (callback != null) {
                    // All three social options need the network, so when offline each reports
                    // onNoInternetConnection in place of its own option.
                    if (!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }
                    else {
                        callback.onOptionYoutube();
                    }
                }
            }
        });
        optionFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAllButtons();

                if (callback != null) {
                    if (!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }
                    else {
                        callback.onOptionFacebook();
                    }
                }
            }
        });
        optionTweeter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAllButtons();

                if (callback != null) {
                    if (!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }
                    else {
                        callback.onOptionTwitter();
                    }
                }
            }
        });
    }

    /**
     * Sets a callback from the options menu selection
     * @param callback            Callback to inform the implementation of the selected Menu Option
     */
    public void setOnSocialMenuCallback(OnSocialMenuCallback callback) {
        // Passing null is accepted; later taps then only disable the options.
        this.callback = callback;
    }

    /**
     * Disables all options from the menu
     */
    public void disableAllButtons() {
        optionFacebook.setEnabled(false);
        optionYoutube.setEnabled(false);
        optionTweeter.setEnabled(false);
    }

    /**
     * Enables all options from the menu
     */
    public void enableAllButtons() {
        optionFacebook.setEnabled(true);
        optionYoutube.setEnabled(true);
        optionTweeter.setEnabled(true);
    }

    /**
     * Interface definition for a callback to be invoked when an option for the menu is selected
     */
    public interface OnSocialMenuCallback {
        /**
         * Invoked when the user selects the Youtube menu option
         */
        void onOptionYoutube();

        /**
         * Invoked when the user selects the Facebook menu option
         */
        void onOptionFacebook();

        /**
         * Invoked when the user selects the Twitter menu option
         */
        void onOptionTwitter();

        /**
         * Invoked when the Device has no Network connection and the selected Menu Option requires a
         * network connection
         */
        void onNoInternetConnection();
    }
}

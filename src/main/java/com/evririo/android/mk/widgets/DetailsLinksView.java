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
 * Custom View that holds buttons for the links of the police station details
 */
public class DetailsLinksView extends LinearLayout {

    private View optionFacebook;
    private View optionWWW;
    private View optionTwitter;

    private OnDetailsLinksCallback callback;

    public DetailsLinksView(Context context) {
        super(context);
        init(context);
    }

    public DetailsLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.item_custom_details_links_menu, this, true);
        }

        optionFacebook = ButterKnife.findById(this, R.id.option_facebook);
        optionWWW = ButterKnife.findById(this, R.id.option_www);
        optionTwitter = ButterKnife.findById(this, R.id.option_tweet);

        // All links start disabled, so nothing responds until enableAllButtons is called.
        disableAllButtons();

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap disables all links; the owner enables them again when it is done.
                disableAllButtons();

                if (callback == null) {
                    return;
                }
                // Every link needs the network, so offline each reports onNoInternetConnection in
                // place of its own option.
                if (!Utils.isNetworkConnectionAvailable(getContext())) {
                    callback.onNoInternetConnection();
                } else if (view == optionFacebook) {
                    callback.onOptionFacebook();
                } else if (view == optionWWW) {
                    callback.onOptionWWW();
                } else {
                    callback.onOptionTwitter();
                }
            }
        };
        optionFacebook.setOnClickListener(listener);
        optionWWW.setOnClickListener(listener);
        optionTwitter.setOnClickListener(listener);
    }

    public void setOnDetailsLinksCallback(OnDetailsLinksCallback callback) {
        this.callback = callback;
    }

    public void disableAllButtons() {
        optionFacebook.setEnabled(false);
        optionWWW.setEnabled(false);
        optionTwitter.setEnabled(false);
    }

    public void enableAllButtons() {
        optionFacebook.setEnabled(true);
        optionWWW.setEnabled(true);
        optionTwitter.setEnabled(true);
    }

    /**
     * Interface definition for a callback to be invoked when a link is selected
     */
    public interface OnDetailsLinksCallback {
        void onOptionFacebook();

        void onOptionWWW();

        void onOptionTwitter();

        /**
         * Invoked when the Device has no Network connection
         */
        void onNoInternetConnection();
    }
}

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
 * Custom View that holds buttons for the police station details options menu
 */
public class PoliceDetailsMenuView extends LinearLayout {

    private View optionNavigate;
    private View optionStreetView;
    private View optionCall;

    private OnPoliceDetailsMenuChangeCallback callback;

    public PoliceDetailsMenuView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PoliceDetailsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the call option also gives up its space in the row;
     * showOptionCop reverses this.
     */
    public void hideOptionPoliceman() {
        optionCall.setVisibility(View.GONE);
    }

    public void showOptionCop() {
        optionCall.setVisibility(View.VISIBLE);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.item_custom_police_station_menu, this, true);
        }

        optionNavigate = ButterKnife.findById(this, R.id.option_navigate);
        optionStreetView = ButterKnife.findById(this, R.id.option_street_view);
        optionCall = ButterKnife.findById(this, R.id.option_call);

        // The buttons start disabled, so nothing reacts to taps until the owner calls
        // enableAllButtons.
        disableAllButtons();

        optionCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every option disables the whole menu before reporting, so a quick second tap
                // cannot fire another callback; the owner must call enableAllButtons to make the
                // menu usable again.
                disableAllButtons();

                // Unlike navigate and street view, the call option is reported without a network
                // check.
                if (callback != null) {
                    callback.onOptionCop();
                }
            }
        });
        optionNavigate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAllButtons();

                // With no callback set, the tap is swallowed and the menu still stays disabled.
                if (callback != null) {
                    // Connectivity is checked at tap time; when offline, onNoInternetConnection is
                    // called instead of onOptionNavigate, never both.
                    if (!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }
                    else {
                        callback.onOptionNavigate();
                    }
                }
            }
        });
        optionStreetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAllButtons();

                if (callback != null) {
                    if (!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }
                    else {
                        callback.onOptionStreetView();
                    }
                }
            }
        });
    }

    /**
     * Sets callback from Menu option selection
     * @param callback        Callback which to inform the implementation of the selected menu option
     */
    public void setOnPoliceDetailsMenuChangeCallback(OnPoliceDetailsMenuChangeCallback callback) {
        // A null callback is accepted; later taps then only disable the buttons.
        this.callback = callback;
    }

    /**
     * Disables all available buttons
     */
    public void disableAllButtons() {
        optionNavigate.setEnabled(false);
        optionStreetView.setEnabled(false);
        optionCall.setEnabled(false);
    }

    /**
     * Removes disabling status from all available buttons
     */
    public void enableAllButtons() {
        optionNavigate.setEnabled(true);
        optionStreetView.setEnabled(true);
        optionCall.setEnabled(true);
    }

    /**
     * Interface definition for a callback to be invoked when an option from the menu is selected
     */
    public interface OnPoliceDetailsMenuChangeCallback {
        /**
         * Invoked when the user selects the Navigation menu option
         */
        void onOptionNavigate();

        /**
         * Invoked when the user selects the StreetView menu option
         */
        void onOptionStreetView();

        /**
         * Invoked when the user selects the Call menu option
         */
        void onOptionCop();

        /**
         * Invoked when the Device has no Network connection and the selected Menu Option requires a
         * Network connection
         */
        void onNoInternetConnection();
    }
}

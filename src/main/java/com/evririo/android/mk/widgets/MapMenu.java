/*
 * A bar of four map actions: navigate, street view, call and info. Every click first disables all
 * four buttons and then reports to the callback if one is set. Navigate and street view check for
 * a network connection first and report onNoInternetConnection instead of their action when there
 * is none. The buttons stay disabled until enableAllButtons is called.
 */
package com.evririo.android.mk.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.Utils;

public class MapMenu extends LinearLayout {

    /**
     * May be null; clicks then still disable the buttons but report nothing.
     */
    private OnMapMenuCallback callback;
    private View optionNavigate;
    private View optionStreetView;
    private View optionCall;
    private View optionInfo;

    public MapMenu(Context context) {
        super(context);
        init(context, null,0);
    }

    public MapMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs,0);
    }


    @TargetApi(11)
    public MapMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs,defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.item_custom_map_menu, this, true);
        }
        optionNavigate = ButterKnife.findById(this, R.id.option_navigate);
        optionStreetView = ButterKnife.findById(this, R.id.option_street_view);
        optionCall = ButterKnife.findById(this, R.id.option_call);
        optionInfo = ButterKnife.findById(this, R.id.option_info);
        optionCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling comes before the callback, so a repeated tap cannot start a second
                // action until enableAllButtons runs.
                disableAllButtons();
                if (callback != null) {
                    callback.onOptionCall();
                }
            }
        });

        optionNavigate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAllButtons();
                if (callback != null) {
                    // The network check happens only when a callback is set; offline,
                    // onOptionNavigate is never called.
                    if(!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }else {
                        callback.onOptionNavigate();
                    }
                }
            }
        });

        optionStreetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAllButtons();
                if (callback != null) {
                    // Same offline handling as navigate; without a connection, onOptionStreetView
                    // is never called.
                    if(!Utils.isNetworkConnectionAvailable(getContext())) {
                        callback.onNoInternetConnection();
                    }else {
                        callback.onOptionStreetView();
                    }
                }
            }
        });

        optionInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info, like call, needs no connection check and always reaches the callback when
                // one is set.
                disableAllButtons();
                if (callback != null) {
                    callback.onOptionInfo();
                }
            }
        });
    }

    public void setOnMapMenuCallback(OnMapMenuCallback callback) {
        this.callback = callback;
    }

    public void disableAllButtons(){
        optionNavigate.setEnabled(false);
        optionStreetView.setEnabled(false);
        optionCall.setEnabled(false);
        optionInfo.setEnabled(false);
    }

    /**
     * The only way to re-enable the buttons after any click, since each click disables all four.
     */
    public void enableAllButtons(){
        optionNavigate.setEnabled(true);
        optionStreetView.setEnabled(true);
        optionCall.setEnabled(true);
        optionInfo.setEnabled(true);
    }

    /**
     * Receives one call per click; onNoInternetConnection replaces the navigate or street view
     * call when offline.
     */
    public interface OnMapMenuCallback {
        void onOptionStreetView();

        void onOptionCall();

        void onOptionNavigate();

        void onOptionInfo();

        void onNoInternetConnection();
    }

}

/*
 * A bar of four menu options inflated from a layout, with exactly one option marked selected at a
 * time. actualStat holds the current item and changes only through setOption, which also updates
 * the selected flags. User clicks on an unselected option change the selection and notify the
 * callback. checkList, checkMaps, setState and state restore change it silently; only
 * setDefaultState also notifies. The selection is saved as the enum name and restored across
 * configuration changes.
 */
package com.evririo.android.mk.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.evririo.android.mk.R;

public class MainMenuView extends LinearLayout {

    private OnMenuChangeCallback callback;
    private View optionList;
    private View optionMaps;
    private View optionFavourites;
    private View optionSearch;

    /**
     * Current item; starts as LIST in init and always matches the single selected option view.
     */
    private MenuItems actualStat;

    public MainMenuView(Context context) {
        super(context);
        init(context, null,0);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs,0);
    }


    @TargetApi(11)
    public MainMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs,defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // attachToRoot true adds the layout's children directly to this view, so the findById
            // calls below need those four ids in that layout.
            inflater.inflate(R.layout.item_custom_main_menu, this, true);
        }
        optionList = ButterKnife.findById(this, MenuItems.LIST.id);
        optionMaps = ButterKnife.findById(this, MenuItems.MAPS.id);
        optionFavourites = ButterKnife.findById(this, MenuItems.FAVOURITES.id);
        optionSearch = ButterKnife.findById(this, MenuItems.SEARCH.id);
        optionList.setSelected(true);
        actualStat = MenuItems.LIST;

        optionList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the option that is already selected does nothing, and no callback
                // fires.
                if (actualStat != MenuItems.LIST) {
                    setOption(MenuItems.LIST);
                    if (callback != null) {
                        callback.onOptionListChecked();
                    }
                }
            }
        });

        optionMaps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actualStat != MenuItems.MAPS) {
                    // Unlike the list option, the callback runs before setOption, so during
                    // onOptionMapsChecked actualStat and isOptionList still reflect the previous
                    // item.
                    if (callback != null) {
                        callback.onOptionMapsChecked();
                    }
                    setOption(MenuItems.MAPS);
                }
            }
        });

        optionFavourites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actualStat != MenuItems.FAVOURITES) {
                    if (callback != null) {
                        callback.onOptionFavouritesChecked();
                    }
                    setOption(MenuItems.FAVOURITES);
                }
            }
        });

        optionSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actualStat != MenuItems.SEARCH) {
                    if (callback != null) {
                        callback.onOptionSearchChecked();
                    }
                    setOption(MenuItems.SEARCH);
                }
            }
        });
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARENT", superState);
        // Stored by enum name; onRestoreInstanceState parses it with valueOf, which throws
        // IllegalArgumentException on an unknown name.
        bundle.putString("ACTUAL_STAT",actualStat.name());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Casts directly to Bundle, so this only accepts state produced by onSaveInstanceState
        // above.
        Bundle bundle = (Bundle)  state;
        super.onRestoreInstanceState(bundle.getParcelable("PARENT"));
        // Restoring updates the selection without calling the callback.
        setOption(MenuItems.valueOf(bundle.getString("ACTUAL_STAT")));
    }

    public void setOnMenuChangeCallback(OnMenuChangeCallback callback) {
        this.callback = callback;
    }

    public void checkList() {
        // Changes the selection without notifying the callback, so a caller that already switched
        // content does not get an echo.
        setOption(MenuItems.LIST);
    }

    public void checkMaps() {
        setOption(MenuItems.MAPS);
    }

    /**
     * Maps a pager position to a menu item and skips the work when it is already selected; an
     * unknown position such as 7 falls back to LIST through getByPosition.
     */
    public void setState(int position) {
        if(actualStat == null || actualStat.position != position){
            setOption(MenuItems.getByPosition(position));
        }
    }

    public boolean isOptionList(){
        return actualStat == MenuItems.LIST;
    }

    /**
     * Unlike checkList, this notifies the callback, but only when the selection actually moves to
     * LIST.
     */
    public void setDefaultState() {
        if(actualStat != MenuItems.LIST) {
            setOption(MenuItems.LIST);
            if (callback != null) {
                callback.onOptionListChecked();
            }
        }
    }

    /**
     * Ties each pager position (0 to 3, in declaration order) to the view id of its option;
     * MainAwarePager uses these positions to find page fragments.
     */
    public static enum MenuItems {
        LIST(0,R.id.option_list),
        MAPS(1,R.id.option_maps),
        FAVOURITES(2,R.id.option_favourites),
        SEARCH(3,R.id.option_search);

        public final int position;
        public final int id;

        private MenuItems(int position,int id){
            this.position = position;
            this.id = id;
        }

        public static final MenuItems getByPosition(int position){
            for(MenuItems item:MenuItems.values()){
                if(item.position == position){
                    return item;
                }
            }
            // Fallback for positions with no matching item.
            return LIST;
        }
    }

    private void setOption(MenuItems stat){
        actualStat = stat;
        // The default branch covers SEARCH; each branch sets exactly one of the four views as
        // selected.
        switch (stat) {
            case LIST:
                optionList.setSelected(true);
                optionFavourites.setSelected(false);
                optionMaps.setSelected(false);
                optionSearch.setSelected(false);
                break;

            case MAPS:
                optionList.setSelected(false);
                optionFavourites.setSelected(false);
                optionMaps.setSelected(true);
                optionSearch.setSelected(false);
                break;
            case FAVOURITES:
                optionList.setSelected(false);
                optionFavourites.setSelected(true);
                optionMaps.setSelected(false);
                optionSearch.setSelected(false);
                break;
            default:
                optionList.setSelected(false);
                optionFavourites.setSelected(false);
                optionMaps.setSelected(false);
                optionSearch.setSelected(true);
                break;
        }
    }

    public interface OnMenuChangeCallback {
        void onOptionListChecked();

        void onOptionMapsChecked();

        void onOptionFavouritesChecked();

        void onOptionSearchChecked();
    }

}

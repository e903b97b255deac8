/*
 * Search header for the list menu: a text field and a cancel button that publish search queries
 * and search cancels on the EventBus. Shortly after the activity is created, a delayed task shows
 * the keyboard and puts back any search text saved in the arguments. Text changes are throttled by
 * the searchBlock flag. onPoliceStationListLoaded enables both controls.
 */
package com.evririo.android.mk.ui.list;

import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evririo.android.mk.Events;
import com.evririo.android.mk.R;
import com.evririo.android.mk.utils.Utils;
import com.evririo.android.mk.widgets.EditTextWithDelete;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SearchListMenuFragment extends ListMenuFragment {

    @BindView(R.id.search_panel)
    EditTextWithDelete searchPoliceStation;

    @BindView(R.id.cancel)
    Button cancel;

    /**
     * True while a delayed query post is pending. It is reset in onResume, so a flag left true
     * cannot block later searches.
     */
    private volatile boolean searchBlock;

    public static SearchListMenuFragment newInstance() {
        return new SearchListMenuFragment();
    }

    public static SearchListMenuFragment newInstance(final Bundle bundle) {
        final SearchListMenuFragment searchListMenuFragment = new SearchListMenuFragment();
        searchListMenuFragment.setArguments(bundle);
        return searchListMenuFragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        this.setTargetFragment(null, -1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The 100 ms delay runs after the view is laid out. Setting the saved text fires
        // onTextSearchChangedAfter, so the restored query is published again.
        searchPoliceStation.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && searchPoliceStation != null) {
                    Utils.showKeyboard(searchPoliceStation, getActivity());
                    final Bundle arguments = getArguments();
                    if (arguments != null) {
                        final Bundle menuInstance = arguments.getBundle("MENU_INSTANCE");
                        if (menuInstance != null) {
                            final String searchText = menuInstance.getString("SEARCH_TEXT");
                            // Blank or whitespace-only saved text is not put back.
                            if (searchText != null && !searchText.trim().isEmpty()) {
                                searchPoliceStation.setText(searchText);
                            }
                        }
                    }
                }
            }
        }, 100L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        searchBlock = false;
    }

    @Override
    public ListMenu getListMenuItem() {
        return ListMenu.SEARCH_MENU;
    }

    /**
     * Re-enables the controls, including cancel, which onCancelSearchAction disables.
     */
    @Override
    public void onPoliceStationListLoaded() {
        enableCancel();
        enableSearchPanel();
    }

    private void enableCancel() {
        cancel.setEnabled(true);
    }

    private void enableSearchPanel() {
        searchPoliceStation.setEnabled(true);
    }

    @OnTextChanged(value = R.id.search_panel,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTextSearchChangedAfter(final Editable text) {
        // Only the first change in a 500 ms window schedules a post. The text is read when the
        // task runs, not when the change happened, so typing "a", "ab", "abc" within the window
        // sends a single query.
        if (text != null && !searchBlock) {
            searchBlock = true;
            // Throttle: post the current text at most once per 500 ms
            searchPoliceStation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty field sends no query; clearing is signalled only through
                    // SearchCancel.
                    if (!StringUtils.isEmpty(text)) {
                        EventBus.getDefault().post(new Events.SearchQuery(text.toString()));
                    }
                    searchBlock = false;
                }
            }, 500);
        }
    }

    @OnClick(R.id.cancel)
    void onCancelSearchAction() {
        if (this.searchPoliceStation != null) {
            this.searchPoliceStation.clear();
            // Cancel stays disabled until the next onPoliceStationListLoaded.
            cancel.setEnabled(false);

            EventBus.getDefault().post(new Events.SearchCancel());
            Utils.hideKeyboard(getActivity());
        }
    }

    @Override
    public int getMenuLayout() {
        return R.layout.fragment_list_search_menu;
    }
}

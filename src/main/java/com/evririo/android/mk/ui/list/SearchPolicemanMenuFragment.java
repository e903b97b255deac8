/*
 * Search menu for a list screen. Once created, it opens the keyboard and refills the field from a
 * saved "SEARCH_TEXT" value. Typed text becomes a SearchQuery event on the default EventBus, at
 * most one per 500 ms window. The cancel button clears the field, disables itself and posts
 * SearchCancel. The searchBlock flag is shared by the text callback, the delayed runnable and
 * onResume, and it is what throttles the queries.
 */
package com.evririo.android.mk.ui.list;

import android.os.Bundle;
import android.text.Editable;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evririo.android.mk.Events;
import com.evririo.android.mk.R;
import com.evririo.android.mk.widgets.EditTextWithDelete;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SearchPolicemanMenuFragment extends ListMenuFragment {

    @BindView(R.id.search_panel)
    EditTextWithDelete searchPoliceStation;

    @BindView(R.id.cancel)
    ImageButton cancel;

    /**
     * True from the first edit until the delayed search runs. It is volatile because it is read
     * and written from the text callback, the posted runnable and onResume.
     */
    private volatile boolean searchBlock;

    public final static SearchPolicemanMenuFragment newInstance(){
        return new SearchPolicemanMenuFragment();
    }

    public final static SearchPolicemanMenuFragment newInstance(Bundle bundle){
        SearchPolicemanMenuFragment fragment = new SearchPolicemanMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setTargetFragment(null, -1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The field is null when the view was not bound, and then no keyboard or restore is
        // scheduled.
        if(searchPoliceStation != null){
            // ! Show keyboard when enter Search mode
            searchPoliceStation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable fires 100 ms later, by which time the fragment may have been
                    // detached or its view unbound.
                    if(!isAdded() || searchPoliceStation == null){
                        return;
                    }
                    com.evririo.android.mk.utils.Utils.showKeyboard(searchPoliceStation, getActivity());
                    if(getArguments() != null){
                        Bundle instance = getArguments().getBundle("MENU_INSTANCE");
                        if(instance != null){
                            String search = instance.getString("SEARCH_TEXT");
                            // Blank or whitespace-only saved text is skipped. Otherwise setText
                            // fires the bound watcher, so the restored text starts a search of its
                            // own.
                            if(search != null && !search.trim().isEmpty()){
                                searchPoliceStation.setText(search);
                            }
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.evririo.android.mk.utils.Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume, so typing after returning can always start a new search even if an
        // earlier pending one never cleared the flag.
        searchBlock = false;
    }

    @Override
    public ListMenu getListMenuItem() {
        return ListMenu.SEARCH_MENU;
    }

    @Override
    public void onPoliceStationListLoaded() {
        // The cancel button and the field are enabled again only after the police station list
        // reports it has loaded.
        enableCancel();
        enableSearchPanel();
    }

    public void enableCancel(){
        cancel.setEnabled(true);
    }

    public void enableSearchPanel(){
        searchPoliceStation.setEnabled(true);
    }

    @OnTextChanged(value = R.id.search_panel, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
     public void onTextSearchChangedAfter(final Editable text) {
        // While a search is pending, further edits schedule nothing; the runnable reads the
        // Editable only when it runs.
        if (text == null || searchBlock) return;
        searchBlock = true;
        searchPoliceStation.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Empty text posts no event, but the flag is still cleared so the next edit can
                // schedule again.
                if(!StringUtils.isEmpty(text)) {
                    EventBus.getDefault().post(new Events.SearchQuery(text.toString()));
                }
                searchBlock = false;
            }
        }, 500);
    }

    @OnClick(R.id.cancel)
    public void onCancelSearchAction(){
        if (searchPoliceStation != null) {
            searchPoliceStation.clear();
            // The button stays disabled until onPoliceStationListLoaded enables it again.
            cancel.setEnabled(false);
            // The keyboard is hidden before SearchCancel is posted, so listeners react with the
            // keyboard already closed.
            com.evririo.android.mk.utils.Utils.hideKeyboard(getActivity());
            EventBus.getDefault().post(new Events.SearchCancel());
        }
    }

    @Override
    public int getMenuLayout() {
        return R.layout.fragment_list_search_policeman_menu;
    }
}

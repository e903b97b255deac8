package com.evririo.android.mk.ui.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the menus shown above a list. The view comes from getMenuLayout() and is bound with
 * ButterKnife until it is destroyed.
 */
public abstract class ListMenuFragment extends Fragment {

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getMenuLayout(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Menus are added with this tag, so a list finds and detaches them by their ListMenu name.
     */
    public String getTagName() {
        return getListMenuItem().name();
    }

    /**
     * A finished filter counts as a loaded list, which enables the menu again.
     */
    public void onFilterCompleted() {
        onPoliceStationListLoaded();
    }

    public abstract ListMenu getListMenuItem();

    public abstract int getMenuLayout();

    public abstract void onPoliceStationListLoaded();
}

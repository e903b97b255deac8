/*
 * A ViewPager that never intercepts touches and treats SurfaceView children as scrollable, so
 * embedded surfaces keep their drags. Page fragments are found through the FragmentManager by a
 * tag built from the pager id and position, in the form FragmentPagerAdapter uses.
 * synchronizationEnd uses that lookup to tell the list and map pages that a data sync finished.
 * getAdapter narrows the adapter to MainPagerAdapter and yields null when the cast fails.
 */
package com.evririo.android.mk.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.evririo.android.mk.ui.maps.MapFragment;
import com.evririo.android.mk.utils.BaseFragment;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.utils.MainPagerAdapter;

public class MainAwarePager extends ViewPager {

    public MainAwarePager(Context context) {
        super(context);
    }

    public MainAwarePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting means a gesture that starts on a child stays with that child instead
        // of being taken over by the pager.
        return false;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting a SurfaceView as scrollable makes the pager leave horizontal drags over it to
        // the surface rather than paging.
        if (v instanceof SurfaceView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public void synchronizationEnd(FragmentManager fm) {
        // Does nothing when there is no adapter or the adapter is not a MainPagerAdapter, since
        // getAdapter then returns null.
        if (getAdapter() != null) {
            BaseFragment list = getFragmentInstance(fm,MainMenuView.MenuItems.LIST.position);
            BaseFragment map = getFragmentInstance(fm,MainMenuView.MenuItems.MAPS.position);
            if (list != null) {
                list.onDataSyncEnd();
            }
            if (map != null) {
                map.onDataSyncEnd();
            }
        }
    }

    public BaseFragment getFragmentInstance(FragmentManager fm, int position) {
        BaseFragment  fragment = null;
        // Positions outside 0 to count-1 yield null plus a warning; a page that was never created
        // also yields null.
        if(position>=0 && position <getAdapter().getCount()){
            String tag = "android:switcher:" + getId() + ":" + position;
            Logger.d("tag = " + tag);
            fragment = (BaseFragment) fm.findFragmentByTag(tag);
        }
        if(fragment == null){
            Logger.w("Can not get fragment from pager at position : "+position);
        }
        return fragment;
    }

    @Override
    public MainPagerAdapter getAdapter() {
        try {
            // A wrong adapter type is logged and mapped to null, so every caller of getAdapter
            // must handle null.
            return (MainPagerAdapter) super.getAdapter();
        }catch (ClassCastException e){
            Logger.e("MainAwarePager must contains MainPagerAdapter ",e);
            return null;
        }
    }

    public MapFragment getMapFragment(FragmentManager fragmentManager) {
        // Unlike getFragmentInstance, there is no range check or logging here; the result is null
        // if the map page has not been created yet.
        String tag = "android:switcher:" + getId() + ":" + MainMenuView.MenuItems.MAPS.position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return (MapFragment)fragment;
    }
}

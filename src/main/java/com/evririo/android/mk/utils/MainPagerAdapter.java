/*
 * Supplies four pages to a view pager: positions 0, 1 and 2 give the list, map and favourites
 * fragments, and any other position, in practice 3, gives the search fragment.
 */
package com.evririo.android.mk.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evririo.android.mk.ui.favourites.FavouritesFragment_;
import com.evririo.android.mk.ui.list.PoliceStationListFragment_;
import com.evririo.android.mk.ui.maps.MapFragment_;
import com.evririo.android.mk.ui.search.SearchFragment_;

public class MainPagerAdapter extends FragmentPagerAdapter {
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override public Fragment getItem(int position) {
		switch (position) {
			case 0 :
				return PoliceStationListFragment_.builder().build();
			case 1 :
				return MapFragment_.builder().build();
			case 2 :
				return FavouritesFragment_.builder().build();
		}

		return SearchFragment_.builder().build();
	}

	@Override public int getCount() {
		// Must stay in step with getItem's cases, since position 3 relies on the fallthrough to
		// search.
		return 4;
	}

}

/*
 * Builds a static map image URL centred on a location with a marker at the same point and loads it
 * into an ImageView with Picasso. Only lat and lon from LocationImageData go into the URL. Load
 * success or failure is only logged.
 */
package com.evririo.android.mk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.evririo.android.mk.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Helper for displaying static map images in ImageView.
 */
public final class LocationMapHelper {
	private LocationMapHelper() {
		//not instantiated
	}

	public static void loadMapImage(
		@NonNull LocationImageData lid,
		@NonNull ImageView view,
		@NonNull Context context
	) {
		loadImageFromGoogle(lid, view, context);
	}

	private static void loadImageFromGoogle(
		LocationImageData data,
		ImageView view,
		Context context
	) {
		// Each coordinate pair is inserted twice, as the map centre and as the marker position;
		// for lat 52.5 and lon 13.4 both parts read 52.5,13.4.
		String url = String.format("http://maps.googleapis.com/maps/api/staticmap?" +
				"center=%s,%s&zoom=17&size=640x320&scale=1" +
				"&markers=icon:https://static.example/marker.png|%s,%s" +
				"&key=" + context.getString(R.string.google_maps_key),
			data.lat, data.lon,
			data.lat, data.lon);

		// the API key is left out of the log
		Log.e(LocationMapHelper.class.getCanonicalName(), "url " + url.substring(0, url.indexOf("&key=")));

		// fit() scales the image to the ImageView's bounds, waiting until the view has been
		// measured.
		Picasso.with(context).load(url).fit().into(view, new Callback() {
			@Override
			public void onSuccess() {
				Log.d(LocationMapHelper.class.getSimpleName(), "onSuccess() called");
			}

			@Override
			public void onError() {
				Log.d(LocationMapHelper.class.getSimpleName(), "onError() called");
			}
		});
	}

	/**
	 * Wrapper class to encapsulate variables required for map loading.
	 */
	public static class LocationImageData {
		/**
		 * All fields except locationCode are final, and only locationId is visible outside this
		 * package.
		 */
		public LocationImageData(
			long locationId,
			String locationCode,
			double lat,
			double lon
		) {
			this.locationId = locationId;
			this.locationCode = locationCode;
			this.lat = lat;
			this.lon = lon;
		}

		public final long locationId;
		String locationCode;
		final double lat;
		final double lon;
	}
}

/*
 * Each constant names an external link whose URL is kept in a string resource and resolved from a
 * Context when requested.
 */
package com.evririo.android.mk.utils;

import android.content.Context;

import com.evririo.android.mk.R;

public enum Address {
	MSW_HOMEPAGE (R.string.msw_homepage),

	SOCIAL_FACEBOOK (R.string.social_facebook),
	SOCIAL_TWEET (R.string.social_twitter),
	SOCIAL_YOUTUBE (R.string.social_youtube),
	;
	private Address(int urlResId) {
		this.urlResId = urlResId;
	}

	private final int urlResId;

	public String getUrl(Context context) {
		return context.getString(urlResId);
	}

}

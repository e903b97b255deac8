/*
 * Static HTTP helpers sharing two preconfigured clients. get and head send requests in the
 * background tied to a Context, while getSync and headSync, visible only within the package, run
 * the request on the calling thread. Both clients use ports 80 and 443 and follow redirects.
 */
package com.evririo.android.mk.model;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class Rest {

    private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    /**
     * The handler is called before the request returns, so the sync methods must not run on the
     * Android main thread.
     */
    private static AsyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);

    // Read once when Rest loads, so the system properties must be set before its first use.
    public static final String UNITS_URL = System.getProperty("mk.units.url", "http://units.service.example");
    public static final String POLICEMANS_URL = System.getProperty("mk.policemen.url", "http://policemen.service.example");

    static {
        // The three flags allow redirects, relative redirects and circular redirects.
        client.setEnableRedirects(true, true, true);
        syncHttpClient.setEnableRedirects(true, true, true);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    public static void head(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.head(context, url, params, responseHandler);
    }

    static void getSync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        syncHttpClient.get(url, params, responseHandler);
    }

    static void headSync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        syncHttpClient.head(url, params, responseHandler);
    }
}

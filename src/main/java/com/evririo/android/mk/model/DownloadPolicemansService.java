/*
 * Intent service that refreshes policemen data in the background. When UpdateManager allows an
 * update, it sends a HEAD request to the policemen URL and reads the Last-Modified header. It
 * compares that date with the one saved under "p" in the "date_check" preferences. When the dates
 * differ, or the server sends no date, it fetches the data, gives the raw JSON to
 * LocationDAO.savePolicemansSync, and saves the new date. Failures at each stage are logged to
 * Crashlytics and Timber and not rethrown.
 */
package com.evririo.android.mk.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.evririo.android.mk.data.UpdateManager;
import com.crashlytics.android.Crashlytics;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import timber.log.Timber;

/**
 * Downloads the policemen data when updates are allowed and the server reports a new
 * Last-Modified date.
 */
@EIntentService
public class DownloadPolicemansService extends AbstractIntentService {
    /**
     * Set to true while downloadPolicemans runs and back to false after it; volatile, so other
     * threads read the latest value.
     */
    public static volatile boolean isWorking;

    public DownloadPolicemansService() {
        // The name passed to the base class names the service's worker thread.
        super(DownloadPolicemansService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // The generated subclass calls this before it dispatches the action, so the download runs
        // at background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    @ServiceAction
    public void downloadPolicemans() {
        DownloadPolicemansService.isWorking = true;
        UpdateManager updateManager = new UpdateManager(this);
        // When updates are not allowed, nothing is requested and only the flag is toggled.
        if (updateManager.canUpdate()) {
            fetchPolicemen();
        }
        DownloadPolicemansService.isWorking = false;
    }


    private void fetchPolicemen() {
        try {
            Timber.e("start");
            Rest.headSync(Rest.POLICEMANS_URL, new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    logThrowableToCrashlytics(throwable, "Failure");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    Timber.d("Policemans onSuccess() called with: statusCode = [" + statusCode + "], headers = [" + headers + "], responseString = [" + responseString + "]");
                    final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("date_check", Context.MODE_PRIVATE);
                    // An empty string means no date has been saved yet.
                    String previous = sharedPreferences.getString("p", "");
                    String current = "";
                    // Stops at the first header named "Last-Modified", in any case. Without one the
                    // date stays empty and the data is downloaded.
                    for (Header header : headers) {
                        if (header.getName().equalsIgnoreCase("Last-Modified")) {
                            current = header.getValue();
                            break;
                        }
                    }
                    Timber.d("Policemans previous.equals(current) " + previous.equals(current));
                    // The download is skipped only when the server gave a date and it equals the
                    // saved one. For example, saved "X" and current "X" skips, while current ""
                    // downloads even if the saved value is also "".
                    if (!current.isEmpty() && previous.equals(current)) {
                        Timber.d("Policemans same date skip data download");
                    } else {
                        // The anonymous handler below can only use an effectively final copy of
                        // the date.
                        final String finalCurrent = current;
                        Rest.getSync(Rest.POLICEMANS_URL, new RequestParams(), new BaseJsonHttpResponseHandler<List<Policeman>>() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<Policeman> response) {
                                try {
                                    // The raw JSON text is parsed here. The new date is stored
                                    // only after the save returns, so a failed parse keeps the old
                                    // date and the next run downloads again.
                                    LocationDAO.savePolicemansSync(null, new JsonReader(new BufferedReader(new StringReader(rawJsonResponse))));
                                    sharedPreferences.edit().putString("p", finalCurrent).commit();
                                } catch (Throwable e) {
                                    logThrowableToCrashlytics(e, "Parse");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<Policeman> errorResponse) {
                                logThrowableToCrashlytics(throwable, "Failure");
                            }

                            @Override
                            protected List<Policeman> parseResponse(String rawJsonData, boolean isFailure) {
                                // Returning null leaves the typed response empty; the data comes
                                // from the raw JSON in onSuccess instead.
                                return null;
                            }
                        });
                    }
                }
            });
            Timber.e("stop");
        } catch (Throwable e) {
            Crashlytics.logException(e);
            Timber.e("Parse error", e);
        }
    }

    /**
     * A throwable raised by the Crashlytics call itself is printed, and the Timber log under the
     * given tag still runs.
     */
    private void logThrowableToCrashlytics(Throwable e, String tag) {
        try {
            Crashlytics.logException(e);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        Timber.tag(tag).e(e);
    }
}

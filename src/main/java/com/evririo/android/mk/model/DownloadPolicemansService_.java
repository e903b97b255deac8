/*
 * Turns intents into calls to the service action. IntentBuilder_ builds an intent that targets
 * this class with the action "downloadPolicemans". When that action arrives, onHandleIntent runs
 * downloadPolicemans. A null intent or any other action does nothing beyond the base handling.
 */
package com.evririo.android.mk.model;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class DownloadPolicemansService_
        extends DownloadPolicemansService {

    public static final String ACTION_DOWNLOAD_POLICEMANS = "downloadPolicemans";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The base handling runs first, setting background thread priority before the action runs.
        super.onHandleIntent(intent);
        if (intent == null) {
            return ;
        }
        String action = intent.getAction();
        if (ACTION_DOWNLOAD_POLICEMANS.equals(action)) {
            super.downloadPolicemans();
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, DownloadPolicemansService_.class);
        }

        public IntentBuilder_ downloadPolicemans() {
            return action(ACTION_DOWNLOAD_POLICEMANS);
        }

    }

}

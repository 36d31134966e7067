package com.renvifen.core.api;

import timber.log.Timber;

/** Common base of the handlers that {@link APIAsyncClient#run} accepts. Callbacks run on the main thread. */
public abstract class AsyncHttpResponseHandler {
    private static final OnCompleteListener NO_OP = new OnCompleteListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int statusCode) {
        }

        @Override
        public void onError(Throwable error) {
        }
    };

    /** A network or parse failure. */
    public void onError(Throwable error) {
        Timber.e(error, "API request failed");
    }

    public OnCompleteListener getOnCompleteListener() {
        return NO_OP;
    }
}

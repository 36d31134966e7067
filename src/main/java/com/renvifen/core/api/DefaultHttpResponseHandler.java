package com.renvifen.core.api;

import org.jetbrains.annotations.Nullable;

/** Receives the raw body of a successful call; failures are only logged. */
public class DefaultHttpResponseHandler extends AsyncHttpResponseHandler {
    /** Fire and forget. */
    public static final DefaultHttpResponseHandler INSTANCE = new DefaultHttpResponseHandler();

    public void onSuccess(int httpStatus, @Nullable String content) {
    }
}

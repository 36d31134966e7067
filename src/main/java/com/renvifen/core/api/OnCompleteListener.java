package com.renvifen.core.api;

/** Told when a request has finished, after its handler. */
public interface OnCompleteListener {
    void onSuccess();

    void onFailure(int statusCode);

    void onError(Throwable error);
}

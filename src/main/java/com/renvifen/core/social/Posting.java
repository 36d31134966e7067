/*
 * Declares feed posting; post returns nothing and reports its outcome by calling the success or
 * failure listener, neither of which carries data.
 */
package com.renvifen.core.social;

import android.app.Activity;

/**
 * Posting a message to the player's feed.
 */
public interface Posting {

    void post(Activity activity, String message, OnPostSuccessListener successListener, OnPostFailureListener failureListener);

    interface OnPostSuccessListener {
        void onPostSuccess();
    }

    interface OnPostFailureListener {
        void onPostFailure();
    }
}

/*
 * Declares picture sharing with a tracking URL; the outcome goes to a success or failure listener
 * without data, and share needs a BaseActivity rather than any Activity.
 */
package com.renvifen.core.social;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Sharing a picture with a tracking link.
 */
public interface Sharing {

    void share(BaseActivity activity, Picture picture, String trackingUrl, OnShareSuccessListener successListener,
               OnShareFailureListener failureListener);

    interface OnShareSuccessListener {
        void onShareSuccess();
    }

    interface OnShareFailureListener {
        void onShareFailure();
    }
}

package com.renvifen.core.social;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

/**
 * Sending requests (invites) to friends on a social network.
 */
public interface Inviting {

    /**
     * @param to comma-joined ids of the recipients
     */
    void invite(Activity activity, String to, String message, OnInviteSuccessListener successListener,
                OnInviteFailureListener failureListener);

    /**
     * Gets the raw result: "request" holds the request id and "to[i]" the recipients.
     */
    interface OnInviteSuccessListener {
        void onInviteSuccess(Bundle result);
    }

    interface OnInviteFailureListener {
        void onInviteFailure();
    }

    interface ParsedOnInviteSuccessListener {
        void onInviteSuccess(String requestId, List<String> recipients);
    }
}

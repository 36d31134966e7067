/*
 * Stand-in for the Facebook SDK 3.x FacebookDialog (native share dialog of the Facebook app, not
 * present here): the share dialog is never available.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class FacebookDialog {

    public enum ShareDialogFeature {SHARE_DIALOG}

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    /**
     * Always false here, while the SDK checks for an installed Facebook app that supports the
     * features.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public static boolean handleActivityResult(Context context, PendingCall pendingCall, int requestCode, Intent data, Callback callback) {
        return false;
    }

    /**
     * Shows nothing here; the SDK starts the native dialog.
     */
    public PendingCall present() {
        return new PendingCall();
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setApplicationName(String name) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public ShareDialogBuilder setRequestCode(int requestCode) {
            return this;
        }

        public ShareDialogBuilder setFriends(List<String> friends) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}

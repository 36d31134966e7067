/*
 * Stand-in for the Facebook SDK 3.x WebDialog (feed and request dialogs of a service not reachable
 * here): showing it reports, on the main thread, that the user cancelled.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, new FacebookOperationCanceledException());
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnCompleteListener listener;

        /**
         * The session, action and parameters are dropped.
         */
        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public RequestsDialogBuilder setMessage(String message) {
            return this;
        }

        public RequestsDialogBuilder setTo(String to) {
            return this;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }
}

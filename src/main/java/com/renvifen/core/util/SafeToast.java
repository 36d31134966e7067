/*
 * Shows toasts from any thread by posting them to a main-looper Handler and building them with the
 * application context.
 */
package com.renvifen.core.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvifen.core.Application;

/**
 * Shows toasts with the application context from any thread: each is posted to the main looper.
 */
public class SafeToast {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(int resId, int duration) {
        // The string is looked up on the calling thread; only showing the toast is posted.
        show(Application.getContext().getString(resId), duration);
    }

    public static void show(final CharSequence text, final int duration) {
        // Null or empty text shows nothing and posts nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The Runnable runs later on the main thread, so the toast appears after this method
        // returns.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Application.getContext(), text, duration).show();
            }
        });
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }
}

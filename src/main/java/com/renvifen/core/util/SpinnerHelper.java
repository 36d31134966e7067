/*
 * Shares a single ProgressDialog across the app in a static field. Each show dismisses the current
 * dialog, then creates a new one on the activity's UI thread. hideSpinner dismisses it on the main
 * thread, running at once when already there and posting otherwise. All access to the field
 * therefore stays on the main thread.
 */
package com.renvifen.core.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.renvifen.core.R;

/**
 * One app-wide modal progress spinner. Showing again replaces the one shown; the UI work runs on
 * the activity's UI thread, so callers may be on any thread.
 */
public class SpinnerHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ProgressDialog spinner;

    public static void showSpinner(Activity activity) {
        showSpinner(activity, activity.getString(R.string.loadingspinner));
    }

    public static void showSpinner(Activity activity, int textResId) {
        showSpinner(activity, activity.getString(textResId));
    }

    public static void showSpinner(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing comes before the finishing check, so an old spinner goes away even
                // when no new one can be shown.
                dismiss();
                // A dialog cannot be shown for a finishing activity, so it is left with no
                // spinner.
                if (activity.isFinishing()) {
                    return;
                }
                spinner = new ProgressDialog(activity);
                spinner.setMessage(text);
                spinner.setIndeterminate(true);
                // The back key cannot close it; only hideSpinner or another showSpinner removes
                // it.
                spinner.setCancelable(false);
                spinner.show();
            }
        });
    }

    public static void hideSpinner() {
        // Already on the main thread, the dismiss runs at once, so the spinner is gone when this
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss();
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (spinner != null) {
            spinner.dismiss();
            // Clearing the field makes a second dismiss, or a hide with nothing shown, do nothing.
            spinner = null;
        }
    }
}

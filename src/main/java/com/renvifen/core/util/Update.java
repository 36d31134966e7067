/*
 * Shows a non-cancelable alert with a message and a store button, plus a cancel button only when a
 * cancel listener is given.
 */
package com.renvifen.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renvifen.core.R;

/**
 * The dialog that asks the user to update the app; its button opens this app's store page.
 */
public class Update {

    /**
     * Not cancelable: the only way on is the store.
     */
    public static void showUpdateDialog(Activity activity, String message, String buttonText) {
        // Passes no listeners, so the dialog has only the store button.
        showUpdateDialog(activity, message, buttonText, null, null);
    }

    public static void showUpdateDialog(final Activity activity, String message, String buttonText,
                                        final DialogInterface.OnClickListener onGoToStore,
                                        DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs before the store is opened.
                        if (onGoToStore != null) {
                            onGoToStore.onClick(dialog, which);
                        }
                        // Opens the store page for Config.PACKAGE_NAME, so Config.initialize must
                        // already have run.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + Config.PACKAGE_NAME)));
                    }
                });
        // The Cancel button is added only here; without it, the store button is the only way to
        // close the dialog.
        if (onCancel != null) {
            builder.setNegativeButton(R.string.cancel, onCancel);
        }
        builder.show();
    }
}

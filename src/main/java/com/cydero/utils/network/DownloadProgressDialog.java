package com.cydero.utils.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog with a horizontal bar for a download. Calls may come from the download
 * thread; they run on the activity's UI thread.
 */
public class DownloadProgressDialog {

    private final Activity activity;
    private final ProgressDialog dialog;

    public DownloadProgressDialog(Activity activity, String title) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * @param total the byte count, or -1 when unknown
     */
    public void update(final int transferred, final int total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setIndeterminate(total < 0);
                if (total >= 0) {
                    dialog.setMax(total);
                    dialog.setProgress(transferred);
                }
            }
        });
    }

    public Context getDialogContext() {
        return dialog.getContext();
    }
}

package com.renvifen.core.dialog;

import android.content.DialogInterface;

/**
 * Told when a RootDialogBuilder has built its dialog, before it shows.
 */
public interface OnRootDialogBuiltListener {
    void onBuilt(DialogInterface dialogInterface);
}

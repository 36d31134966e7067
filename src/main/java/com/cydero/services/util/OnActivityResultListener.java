/*
 * Receives one activity result: the result code and the data Intent, which may be null.
 */
package com.cydero.services.util;

import android.content.Intent;

import org.jetbrains.annotations.Nullable;

public interface OnActivityResultListener {
    void onActivityResult(int resultCode, @Nullable Intent data);
}

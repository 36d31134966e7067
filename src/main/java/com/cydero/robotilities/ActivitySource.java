package com.cydero.robotilities;

import android.app.Activity;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the activity to work in, if there is one.
 */
public interface ActivitySource {
    @Nullable
    Activity getActivity();
}

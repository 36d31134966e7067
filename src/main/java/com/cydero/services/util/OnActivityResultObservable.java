package com.cydero.services.util;

/**
 * Calls the listener registered for a request code with that request's result. A later
 * registration for the same code replaces the earlier one.
 */
public interface OnActivityResultObservable {
    void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener);
}

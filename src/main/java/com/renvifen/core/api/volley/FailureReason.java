/*
 * Holds a failure type and, where one applies, the server's API error; both fields are final and
 * set once in the constructor.
 */
package com.renvifen.core.api.volley;

import com.renvifen.core.api.APIError;

import org.jetbrains.annotations.Nullable;

/** Why a game failed to load. */
public class FailureReason {
    public enum FailureType {
        API_ERROR, NETWORK_ERROR, OTHER
    }

    public final FailureType failureType;
    public final APIError apiError;

    public FailureReason(FailureType failureType, @Nullable APIError apiError) {
        this.failureType = failureType;
        this.apiError = apiError;
    }
}

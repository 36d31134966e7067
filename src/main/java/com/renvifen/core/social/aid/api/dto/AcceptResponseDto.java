/*
 * Holds Gson's reading of the server reply to accepting one aid request: a success flag and an
 * error object, both filled through @Expose.
 */
package com.renvifen.core.social.aid.api.dto;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIError;

/**
 * The outcome of accepting one aid request.
 */
public class AcceptResponseDto {
    @Expose
    private boolean success;
    @Expose
    private APIError error;

    public boolean isSuccess() {
        return success;
    }

    public APIError getError() {
        return error;
    }
}

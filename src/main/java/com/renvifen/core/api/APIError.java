/*
 * Gson model of the error object in an APIResponse; read with JsonParser's naming, its keys are
 * Code, HttpCode and Message.
 */
package com.renvifen.core.api;

import com.google.gson.annotations.Expose;

public class APIError {
    @Expose
    private int code;
    @Expose
    private int httpCode;
    @Expose
    private String message;

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Gson model filled by JsonParser's instance. With a typed handler, T is the shape of the Data
 * field.
 */
package com.renvifen.core.api;

import com.google.gson.annotations.Expose;

/** The server's envelope: {"Data": ...} on success, {"Error": {...}} on failure. */
public class APIResponse<T> {
    @Expose
    private T data;
    @Expose
    private APIError error;
    private transient int statusCode;

    public T getData() {
        return data;
    }

    public APIError getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}

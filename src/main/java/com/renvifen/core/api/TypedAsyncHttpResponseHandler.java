package com.renvifen.core.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import timber.log.Timber;

/** Receives the response parsed into an {@link APIResponse} of T. Override the callbacks needed. */
public class TypedAsyncHttpResponseHandler<T> extends AsyncHttpResponseHandler {
    private final Type type;

    public TypedAsyncHttpResponseHandler(TypeToken<APIResponse<T>> type) {
        this(type.getType());
    }

    /** @param type the type of APIResponse&lt;T&gt; */
    public TypedAsyncHttpResponseHandler(Type type) {
        this.type = type;
    }

    public APIResponse<T> parse(String json, Gson deserializer) {
        APIResponse<T> response = deserializer.fromJson(json, type);
        if (response == null) {
            throw new RenviFenRuntimeException("No response envelope in: " + json);
        }
        return response;
    }

    public void onSuccess(int statusCode, APIResponse<T> response) {
        onSuccess(response);
    }

    public void onSuccess(APIResponse<T> response) {
    }

    /** An error status; the response holds the server's error, or is null. */
    public void onFailure(APIResponse<T> response) {
        Timber.w("API request failed: %s", response == null || response.getError() == null ? null : response.getError().getMessage());
    }
}

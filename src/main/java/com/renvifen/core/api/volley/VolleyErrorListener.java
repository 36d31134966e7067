package com.renvifen.core.api.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;

import java.nio.charset.Charset;

/**
 * An error status whose body holds the server's envelope goes to the handler's onFailure; a network
 * failure, or a body that does not parse, goes to onError.
 */
public class VolleyErrorListener<T> implements Response.ErrorListener {
    private final TypedAsyncHttpResponseHandler<T> handler;
    private final Gson deserializer;

    public VolleyErrorListener(TypedAsyncHttpResponseHandler<T> handler, Gson deserializer) {
        this.handler = handler;
        this.deserializer = deserializer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onErrorResponse(VolleyError error) {
        APIResponse<T> response = null;
        if (error instanceof VolleyApiError) {
            response = (APIResponse<T>) ((VolleyApiError) error).getApiResponse();
        } else if (error.networkResponse != null) {
            // Volley reports an error status as a ServerError carrying the response.
            try {
                response = handler.parse(new String(error.networkResponse.data, Charset.forName("UTF-8")), deserializer);
                response.setStatusCode(error.networkResponse.statusCode);
            } catch (RuntimeException unparsable) {
                // reported as an error below
            }
        }
        if (response != null) {
            handler.onFailure(response);
        } else {
            handler.onError(error);
        }
    }
}

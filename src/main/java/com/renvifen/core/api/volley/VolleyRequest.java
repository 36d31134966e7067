/*
 * Adapts an APIRequest to Volley. Its method and URL go to Volley's constructor, and its body and
 * headers are read on each call, so later changes to the APIRequest still show up. Subclasses
 * supply the response parsing and delivery.
 */
package com.renvifen.core.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvifen.core.api.APIRequest;

import java.util.Map;

/** A Volley request made from an {@link APIRequest}: its method, URL, headers, body and retry policy. */
public abstract class VolleyRequest<T> extends Request<T> {
    private final APIRequest request;

    public VolleyRequest(APIRequest request, Response.ErrorListener errorListener) {
        super(request.getMethod(), request.getUrl(), errorListener);
        this.request = request;
        // Without a policy of its own, the request keeps Volley's default retry policy.
        if (request.getRetryPolicy() != null) {
            setRetryPolicy(request.getRetryPolicy());
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return request.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return request.getHeaders();
    }
}

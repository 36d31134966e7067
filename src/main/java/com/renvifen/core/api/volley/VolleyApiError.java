package com.renvifen.core.api.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renvifen.core.api.APIResponse;

/** An error status whose body parsed into an {@link APIResponse}. */
public class VolleyApiError extends VolleyError {
    /** Volley's own field is final; this one is assigned by the factory. */
    public NetworkResponse networkResponse;
    private final APIResponse<?> apiResponse;

    public VolleyApiError(APIResponse<?> apiResponse) {
        this.apiResponse = apiResponse;
    }

    public APIResponse<?> getApiResponse() {
        return apiResponse;
    }

    public void setStatusCode(int statusCode) {
        apiResponse.setStatusCode(statusCode);
    }
}

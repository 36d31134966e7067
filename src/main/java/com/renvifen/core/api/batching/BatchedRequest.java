/*
 * Wraps a BatchedRequestDto in one POST. The body is the dto's entries as UTF-8 JSON, and the
 * reply's data is a list of results. Each result's id finds its request in the dto, and its status
 * and raw body go to that request's own handler, which parses and dispatches them as if the
 * request had been sent alone.
 */
package com.renvifen.core.api.batching;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.AsyncHttpResponseHandler;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

/**
 * Sends a {@link BatchedRequestDto} in one call. The server answers with one result per request,
 * and each goes to the handler set on that request.
 */
public class BatchedRequest extends APIRequest {
    /**
     * Being transient keeps Gson from writing the dto when this request is serialized; getBody
     * writes it instead.
     */
    private final transient BatchedRequestDto dto;

    static class Result {
        @Expose
        UUID id;
        @Expose
        int httpCode;
        @Expose
        JsonElement body;
    }

    public BatchedRequest(BatchedRequestDto dto) {
        super(Request.Method.POST, "v3/batch");
        this.dto = dto;
        setHttpResponseHandler(new TypedAsyncHttpResponseHandler<List<Result>>(new TypeToken<APIResponse<List<Result>>>() { }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<List<Result>> response) {
                for (Result result : response.getData()) {
                    // The body is turned back into JSON text so the inner handler can parse it
                    // with its own type.
                    deliver(dto.getRequest(result.id).getHttpResponseHandler(), result.httpCode, result.body.toString());
                }
            }
        });
    }

    @Override
    public byte[] getBody() {
        return JsonParser.getDeserializingInstance().toJson(dto).getBytes(Charset.forName("UTF-8"));
    }

    private static void deliver(AsyncHttpResponseHandler handler, int status, String body) {
        // Typed handlers get success or failure from their parsed envelope; other handlers are
        // called only for statuses below 400, with the raw body.
        if (handler instanceof TypedAsyncHttpResponseHandler) {
            deliverTyped((TypedAsyncHttpResponseHandler<?>) handler, status, body);
        } else if (status < 400) {
            ((DefaultHttpResponseHandler) handler).onSuccess(status, body);
        }
    }

    private static <T> void deliverTyped(TypedAsyncHttpResponseHandler<T> handler, int status, String body) {
        APIResponse<T> response;
        try {
            response = handler.parse(body, JsonParser.getDeserializingInstance());
        } catch (RuntimeException e) {
            handler.onError(e);
            return;
        }
        response.setStatusCode(status);
        // For example, 201 goes to onSuccess and 404 goes to onFailure, with the status copied
        // into the envelope first.
        if (status < 400) {
            handler.onSuccess(status, response);
        } else {
            handler.onFailure(response);
        }
    }
}

package com.renvifen.core.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.volley.VolleyRequest;
import com.renvifen.core.api.volley.VolleyRequestFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends requests to the game server through a shared Volley queue. Handlers are called on the main
 * thread.
 */
public class APIAsyncClient {
    public static final APIAsyncClient HTTP_CLIENT = new APIAsyncClient();

    /** The requests sent whose answers have not been handled yet; their tags are their classes. */
    private static final Set<Request<?>> running = new HashSet<Request<?>>();
    private static RequestQueue queue;

    public static void run(APIRequest request, AsyncHttpResponseHandler handler) {
        request.setHttpResponseHandler(handler);
        HTTP_CLIENT.enqueue(request);
    }

    /** True while a request of this class is in flight. */
    public static boolean isRunning(Class<?> requestClass) {
        synchronized (running) {
            for (Request<?> request : running) {
                if (request.getTag() == requestClass) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Cancels every request whose answer has not been handled: none of their handlers is called,
     * and isRunning no longer counts them.
     */
    public static void cancelAll() {
        synchronized (running) {
            if (queue != null) {
                queue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
            }
            running.clear();
        }
    }

    /** Sends a request with the handler set on it. */
    public void enqueue(APIRequest request) {
        AsyncHttpResponseHandler handler = request.getHttpResponseHandler();
        VolleyRequest<?> volleyRequest = handler instanceof TypedAsyncHttpResponseHandler
                ? build(request, (TypedAsyncHttpResponseHandler<?>) handler)
                : build(request, raw((DefaultHttpResponseHandler) handler));
        // The tag is the request's class, which isRunning looks for; the finished listener takes the
        // request off the running set.
        volleyRequest.setTag(request.getClass());
        synchronized (running) {
            running.add(volleyRequest);
            if (queue == null) {
                queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> finished) {
                        synchronized (running) {
                            running.remove(finished);
                        }
                    }
                });
                queue.start();
            }
        }
        queue.add(volleyRequest);
    }

    private static <T> VolleyRequest<APIResponse<T>> build(APIRequest request, TypedAsyncHttpResponseHandler<T> handler) {
        return new VolleyRequestFactory<T>(JsonParser.getDeserializingInstance()).build(request, handler);
    }

    /** Hands the body of a successful call to an untyped handler as a string. */
    private static TypedAsyncHttpResponseHandler<JsonElement> raw(final DefaultHttpResponseHandler handler) {
        return new TypedAsyncHttpResponseHandler<JsonElement>(new TypeToken<APIResponse<JsonElement>>() { }) {
            private String body;

            @Override
            public APIResponse<JsonElement> parse(String json, Gson deserializer) {
                body = json;
                return super.parse(json, deserializer);
            }

            @Override
            public void onSuccess(int statusCode, APIResponse<JsonElement> response) {
                handler.onSuccess(statusCode, body);
            }

            @Override
            public void onError(Throwable error) {
                handler.onError(error);
            }
        };
    }
}

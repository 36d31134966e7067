/*
 * Collects API requests as entries ready to be serialized as one batch. Each entry gets a fresh
 * random id and, optionally, the id of an entry it depends on. The ids that addRequest returns
 * link later entries to earlier ones and route results back.
 */
package com.renvifen.core.api.batching;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Requests sent in one call; the server runs them in order, each after the one it depends on. */
public class BatchedRequestDto {
    /**
     * Indexed by Volley's method constant, so GET 0, POST 1, PUT 2 and DELETE 3 map to their
     * names.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    @Expose
    private final List<Entry> requests = new ArrayList<Entry>();

    static class Entry {
        @Expose
        final UUID id = UUID.randomUUID();
        @Expose
        final UUID dependsOn;
        @Expose
        final String method;
        @Expose
        final String path;
        @Expose
        final JsonElement body;
        /**
         * Being transient leaves the request out of the JSON; it is kept only so that results can
         * be routed back to it.
         */
        final transient APIRequest request;

        Entry(UUID dependsOn, APIRequest request) {
            this.dependsOn = dependsOn;
            this.method = METHODS[request.getMethod()];
            this.path = request.getPath();
            // GET entries send no body; for other methods the whole request is serialized as the
            // body.
            this.body = request.getMethod() == Request.Method.GET ? null : JsonParser.getDeserializingInstance().toJsonTree(request);
            this.request = request;
        }
    }

    public UUID addRequest(APIRequest request) {
        return addRequest(null, request);
    }

    public UUID addRequest(UUID dependsOn, APIRequest request) {
        Entry entry = new Entry(dependsOn, request);
        requests.add(entry);
        return entry.id;
    }

    /**
     * Linear search; it returns null when no entry has the id.
     */
    APIRequest getRequest(UUID id) {
        for (Entry entry : requests) {
            if (entry.id.equals(id)) {
                return entry.request;
            }
        }
        return null;
    }
}

/*
 * Builds the GET request that fetches one user's stats from the path v3/users/{userId}/stats.
 */
package com.renvifen.core.modules.stats.v3;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Gets a user's game stats.
 */
public class StatsGetRequest extends APIRequest {
    public StatsGetRequest(long userId) {
        super(Request.Method.GET, "v3/users/" + userId + "/stats");
    }
}

/*
 * A GET request for one user, addressed by that user's id in the path.
 */
package com.renvifen.core.modules.settings.api;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;

/**
 * Fetches a user.
 */
public class UserGetRequest extends APIRequest {
    public UserGetRequest(long userId) {
        super(Request.Method.GET, "v3/users/" + userId);
    }
}

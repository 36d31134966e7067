package com.renvifen.core.modules.invite.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

import java.util.List;

/**
 * Creates an invitation of these Facebook friends; the answer holds the text to post.
 */
public class FacebookRequest extends APIRequest {
    @Expose
    private final List<String> facebookUids;

    public FacebookRequest(List<String> facebookUids) {
        super(Request.Method.POST, "v3/invitations/facebook");
        this.facebookUids = facebookUids;
    }
}

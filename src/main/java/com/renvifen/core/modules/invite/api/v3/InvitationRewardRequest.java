package com.renvifen.core.modules.invite.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

/**
 * Claims the reward of an invitation sent to sentCount people.
 */
public class InvitationRewardRequest extends APIRequest {
    @Expose
    private final int sentCount;

    public InvitationRewardRequest(String inviteCode, int sentCount) {
        super(Request.Method.POST, "v3/invitations/" + inviteCode + "/reward");
        this.sentCount = sentCount;
    }
}

package com.renvifen.core.modules.invite.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

import java.util.List;

/**
 * Creates an SMS invitation from the player to these contacts; the answer holds the text.
 */
public class InvitationCreateRequest extends APIRequest {
    @Expose
    private final List<Invitee> invitees;

    public InvitationCreateRequest(long userId, List<Invitee> invitees) {
        super(Request.Method.POST, "v3/users/" + userId + "/invitations");
        this.invitees = invitees;
    }
}

package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;

/**
 * The invite text to send and the code that claims its reward.
 */
public class InvitationCreateResponse {
    @Expose
    private String message;
    @Expose
    private String inviteCode;

    public String getMessage() {
        return message;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}

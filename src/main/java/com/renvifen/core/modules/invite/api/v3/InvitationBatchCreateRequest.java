/*
 * POSTs a list of Invitee entries to the batch invitations endpoint, carrying them in its exposed
 * invitees field.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;

import java.util.List;

/**
 * Registers invitations of address-book and Facebook contacts.
 */
public class InvitationBatchCreateRequest extends APIRequest {
    @Expose
    private final List<Invitee> invitees;

    public InvitationBatchCreateRequest(List<Invitee> invitees) {
        super(Request.Method.POST, "v3/invitations/batch");
        this.invitees = invitees;
    }
}

/*
 * Gson fills both lists from the inbox answer; each starts empty, so an absent field reads as an
 * empty list, not null.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Aid received from friends and friends' requests for aid.
 */
public class AidInboxGetResponse {
    @Expose
    private List<AcceptedDto> aidReceived = new ArrayList<AcceptedDto>();
    @Expose
    private List<RequestedDto> aidRequested = new ArrayList<RequestedDto>();

    public List<AcceptedDto> getAidReceived() {
        return aidReceived;
    }

    public List<RequestedDto> getAidRequested() {
        return aidRequested;
    }
}

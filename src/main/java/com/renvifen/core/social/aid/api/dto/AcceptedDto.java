package com.renvifen.core.social.aid.api.dto;

import com.google.gson.annotations.Expose;

/**
 * Aid a friend sent through a Facebook request, waiting to be accepted.
 */
public class AcceptedDto extends InboxRequestDto {
    @Expose
    private String facebookRequestId;

    public String getFacebookRequestId() {
        return facebookRequestId;
    }
}

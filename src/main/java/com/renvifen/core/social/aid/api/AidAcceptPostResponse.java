package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of each accepted request, by Facebook request id.
 */
public class AidAcceptPostResponse {
    @Expose
    private Map<String, AcceptResponseDto> results = new HashMap<String, AcceptResponseDto>();

    public Map<String, AcceptResponseDto> getResults() {
        return results;
    }
}

/*
 * Holds the suggestions list; it starts empty, so an answer without the field reads as an empty
 * list rather than null.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends the player may ask for aid.
 */
public class AidInboxSuggestionsGetResponse {
    @Expose
    private List<SuggestedDto> suggestions = new ArrayList<SuggestedDto>();

    public List<SuggestedDto> getSuggestions() {
        return suggestions;
    }
}

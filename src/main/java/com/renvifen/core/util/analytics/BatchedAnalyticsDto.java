package com.renvifen.core.util.analytics;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Events batched by the game (arriving over the bridge): event name to params object, per
 * service.
 */
public class BatchedAnalyticsDto {
    @Expose
    private Map<String, JsonElement> flurry;
    @Expose
    private Map<String, JsonElement> mixPanel;

    public Map<String, JsonElement> getFlurry() {
        return flurry;
    }

    public Map<String, JsonElement> getMixPanel() {
        return mixPanel;
    }
}

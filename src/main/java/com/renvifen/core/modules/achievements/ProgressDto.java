package com.renvifen.core.modules.achievements;

import com.google.gson.annotations.Expose;

/**
 * Progress the game reports on one achievement metric.
 */
public class ProgressDto {
    @Expose private String metric;
    @Expose private int amount;

    public String getMetric() {
        return metric;
    }

    public int getAmount() {
        return amount;
    }
}

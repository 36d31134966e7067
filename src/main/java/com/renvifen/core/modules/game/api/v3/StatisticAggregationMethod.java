/*
 * Gives each aggregation method a fixed int and maps ints back to it.
 */
package com.renvifen.core.modules.game.api.v3;

/**
 * How a statistic is aggregated; sent as its int value.
 */
public enum StatisticAggregationMethod {
    Sum(0),
    Max(1),
    Min(2),
    Count(3);

    private final int value;

    StatisticAggregationMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown int falls back to Sum: valueOf(7) gives Sum, and valueOf(2) gives Min.
     */
    public static StatisticAggregationMethod valueOf(int value) {
        for (StatisticAggregationMethod m : values()) {
            if (m.value == value) {
                return m;
            }
        }
        return Sum;
    }
}

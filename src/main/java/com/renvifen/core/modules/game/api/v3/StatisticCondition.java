/*
 * Gives each condition a fixed int and maps ints back to it.
 */
package com.renvifen.core.modules.game.api.v3;

/**
 * When a statistic counts; sent as its int value.
 */
public enum StatisticCondition {
    Always(0),
    Win(1),
    Loss(2);

    private final int value;

    StatisticCondition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown int falls back to Always: valueOf(1) gives Win, and valueOf(9) gives Always.
     */
    public static StatisticCondition valueOf(int value) {
        for (StatisticCondition c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return Always;
    }
}

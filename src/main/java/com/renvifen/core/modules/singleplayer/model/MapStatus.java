package com.renvifen.core.modules.singleplayer.model;

/**
 * A single-player map's state; sent as its int value.
 */
public enum MapStatus {
    Locked(0),
    Unlocked(1);

    private final int value;

    MapStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MapStatus valueOf(int value) {
        return value == 1 ? Unlocked : Locked;
    }
}

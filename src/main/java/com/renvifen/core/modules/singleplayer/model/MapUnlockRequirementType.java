package com.renvifen.core.modules.singleplayer.model;

/**
 * What unlocks a single-player map; sent as its int value.
 */
public enum MapUnlockRequirementType {
    None(0),
    PreviousMapComplete(1);

    private final int value;

    MapUnlockRequirementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MapUnlockRequirementType valueOf(int value) {
        return value == 1 ? PreviousMapComplete : None;
    }
}

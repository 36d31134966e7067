/*
 * The four states of a level, each with an int code; only Started counts as in progress.
 */
package com.renvifen.core.modules.singleplayer.model;

/**
 * A single-player level's state; sent as its int value.
 */
public enum LevelStatus {
    Locked(0),
    Unlocked(1),
    Started(2),
    Complete(3);

    private final int value;

    LevelStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isInProgress() {
        return this == Started;
    }

    /**
     * Maps a code back to its status; an unknown code, such as 9, falls back to Locked.
     */
    public static LevelStatus valueOf(int value) {
        for (LevelStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return Locked;
    }
}

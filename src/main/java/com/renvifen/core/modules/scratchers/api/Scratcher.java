package com.renvifen.core.modules.scratchers.api;

import com.google.gson.annotations.Expose;

/**
 * One of the player's scratchers, its prize still hidden.
 */
public class Scratcher {
    @Expose
    private int scratcherId;

    public int getScratcherId() {
        return scratcherId;
    }
}

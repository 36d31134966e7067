package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.FastTrack;

import org.jetbrains.annotations.Nullable;

/**
 * Results payload of COMMAND_CLIENT_SHOW_IAP: the store layout the game asks for, if any.
 */
public class ShowIapDto {
    @Expose private FastTrack.FastTrackLayout storeLayout;

    public ShowIapDto() {
    }

    public ShowIapDto(FastTrack.FastTrackLayout storeLayout) {
        this.storeLayout = storeLayout;
    }

    @Nullable
    public FastTrack.FastTrackLayout getStoreLayout() {
        return storeLayout;
    }
}

package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;

/**
 * A level's extra data: the picture shared to brag about it.
 */
public class SinglePlayerLevelMetaData {
    @Expose private String bragImage;

    public String getBragImage() {
        return bragImage;
    }
}

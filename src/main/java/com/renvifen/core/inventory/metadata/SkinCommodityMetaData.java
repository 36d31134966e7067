package com.renvifen.core.inventory.metadata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Metadata of a skin commodity: its archive (inherited) and its game-list background.
 */
public class SkinCommodityMetaData extends GenericDownloadableMetadata {
    @Expose
    @SerializedName("Core_BackgroundUrl")
    private String backgroundUrl;

    public String getBackgroundUrl() {
        return backgroundUrl;
    }
}

/*
 * Request from the game to download content, giving its URL and commodity key; with no setters or
 * constructor arguments, the fields are filled only by deserialization.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * Results payload of COMMAND_CLIENT_DOWNLOAD_CONTENT.
 */
public class DownloadContentDto {
    @Expose private String contentUrl;
    @Expose private CommodityKey contentCommodityKey;

    public String getContentUrl() {
        return contentUrl;
    }

    public CommodityKey getContentCommodityKey() {
        return contentCommodityKey;
    }
}

/*
 * Reply sent to the game when a download ends, echoing the request's URL and commodity key along
 * with the local path; a null path reports failure, and userCanceled marks that the user stopped
 * it.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

import org.jetbrains.annotations.Nullable;

/**
 * Config payload of COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT. A null path means failure.
 */
public class DownloadedContentDto {
    @Expose private String contentPath;
    @Expose private String contentUrl;
    @Expose private CommodityKey contentCommodityKey;
    /**
     * Stays false unless setUserCanceled is called, so a null path alone reads as a plain failure.
     */
    @Expose private boolean userCanceled;

    public DownloadedContentDto(@Nullable String contentPath, String contentUrl, CommodityKey contentCommodityKey) {
        this.contentPath = contentPath;
        this.contentUrl = contentUrl;
        this.contentCommodityKey = contentCommodityKey;
    }

    /**
     * Lets the path be set or cleared after construction, before the object is sent.
     */
    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public void setUserCanceled(boolean userCanceled) {
        this.userCanceled = userCanceled;
    }
}

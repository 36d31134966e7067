/*
 * Holds a commodity's content URL, read from the JSON key Core_ContentUrl; isRemote builds on
 * exists to tell a web URL from other content.
 */
package com.renvifen.core.inventory.metadata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Metadata of a commodity with downloadable content (e.g. a skin archive).
 */
public class GenericDownloadableMetadata {
    @Expose
    @SerializedName("Core_ContentUrl")
    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * A missing key (null) and an empty string both count as no content.
     */
    public boolean exists() {
        return contentUrl != null && !contentUrl.isEmpty();
    }

    public boolean isRemote() {
        // exists() runs first so startsWith never sees null; "skins/a.zip" exists but is not
        // remote.
        return exists() && (contentUrl.startsWith("http://") || contentUrl.startsWith("https://"));
    }
}

/*
 * Item contract for thumbnail grids: an image source and a sort value.
 */
package com.renvifen.core.modules.settings.thumbnails;

public interface ThumbnailHolder {
    String getThumbnail();
    long getUpdatedItem();
}

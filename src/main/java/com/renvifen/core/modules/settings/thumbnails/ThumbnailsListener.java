/*
 * Result callback for a thumbnail load: the loaded items on success, or a failure notice.
 */
package com.renvifen.core.modules.settings.thumbnails;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ThumbnailsListener {
    void onSuccess(@NotNull List<? extends ThumbnailHolder> thumbnails);
    void onFailed();
}

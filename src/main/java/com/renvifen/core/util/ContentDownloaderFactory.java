/*
 * Builds a ContentDownloader bound to the application context, with the app's downloading and
 * download-cancelled strings.
 */
package com.renvifen.core.util;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.R;

public class ContentDownloaderFactory {

    public static ContentDownloader contentDownloader(String url) {
        return new ContentDownloader(Application.getContext(), url, R.string.downloading, R.string.download_canceled);
    }
}

package com.renvifen.core.util.analytics.reporting;

import android.os.Build;

import com.renvifen.core.util.Config;

import timber.log.Timber;

/**
 * The client report (device and app version). The code names no server request for it, so it is
 * recorded through Timber, once per process (callers never force it).
 */
public class ReportController {
    private static boolean reported;

    public static void report(boolean force) {
        if (!reported) {
            reported = true;
            Timber.i("Client report: %s %s, Android %s, app %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Config.VERSION);
        }
    }
}

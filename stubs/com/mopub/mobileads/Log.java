// Stand-in for the MoPub SDK's log helper (ad network service; not rebuilt): writes to
// android.util.Log when enabled and hands every line to the registered loggers.
package com.mopub.mobileads;

import java.util.ArrayList;
import java.util.List;

public class Log {
    private static final List<Logger> loggers = new ArrayList<>();
    private static boolean enabled;

    public static void registerLogger(Logger logger) {
        loggers.add(logger);
    }

    public static void setLogsEnabled(boolean logsEnabled) {
        enabled = logsEnabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, msg);
        dispatch(tag, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enabled) android.util.Log.e(tag, msg, t);
        dispatch(tag, msg, t);
    }

    private static void dispatch(String tag, String msg, Throwable t) {
        for (Logger logger : loggers) {
            logger.log(tag, msg, t);
        }
    }

    public interface Logger {
        void log(String tag, String message, Throwable throwable);
    }
}

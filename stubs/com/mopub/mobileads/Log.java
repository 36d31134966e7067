// Stand-in for the MoPub SDK's log helper (ad network service; not rebuilt): hands every line to
// the registered loggers.
package com.mopub.mobileads;

import java.util.ArrayList;
import java.util.List;

public class Log {
    private static final List<Logger> loggers = new ArrayList<>();

    public static void registerLogger(Logger logger) {
        loggers.add(logger);
    }

    public static void setLogsEnabled(boolean logsEnabled) {
    }

    public static void d(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        for (Logger logger : loggers) {
            logger.log(tag, msg, t);
        }
    }

    public interface Logger {
        void log(String tag, String message, Throwable throwable);
    }
}

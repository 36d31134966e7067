package com.renvifen.core.modules.harness;

import android.os.Handler;
import android.os.Looper;

import com.renvifen.core.Application;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the log of each harness category. Events may come from any thread; they are stored and
 * announced on the bus from the main thread, where the harness lists read them.
 */
public class LogEventManager {
    private static final Map<LogEventCategory, List<LogEvent>> LOG_EVENT_LISTS = new HashMap<>();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static boolean areLogsEnabled() {
        return Config.DEBUG || Config.isTestMode();
    }

    /**
     * Does nothing unless logs are enabled.
     */
    public static void addLogEvent(final LogEvent logEvent) {
        if (areLogsEnabled()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    getLogEventListForLogEventCategory(logEvent.getLogEventSubcategory().getLogEventCategory()).add(logEvent);
                    Application.getEventBus().post(logEvent);
                }
            });
        }
    }

    /**
     * The same live list on every call.
     */
    public static List<LogEvent> getLogEventListForLogEventCategory(LogEventCategory logEventCategory) {
        List<LogEvent> logEventList = LOG_EVENT_LISTS.get(logEventCategory);
        if (logEventList == null) {
            logEventList = new ArrayList<>();
            LOG_EVENT_LISTS.put(logEventCategory, logEventList);
        }
        return logEventList;
    }

    public static void clearLogEventListForLogEventCategory(LogEventCategory logEventCategory) {
        getLogEventListForLogEventCategory(logEventCategory).clear();
    }
}

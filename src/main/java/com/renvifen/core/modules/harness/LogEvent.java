package com.renvifen.core.modules.harness;

/**
 * One line of the in-app log: its text and the subcategory that files and colours it.
 */
public class LogEvent {
    private final LogEventSubcategory logEventSubcategory;
    private final String fullMessage;

    public LogEvent(LogEventSubcategory logEventSubcategory, String fullMessage) {
        this.logEventSubcategory = logEventSubcategory;
        this.fullMessage = fullMessage;
    }

    public LogEventSubcategory getLogEventSubcategory() {
        return logEventSubcategory;
    }

    public String getFullMessage() {
        return fullMessage;
    }
}

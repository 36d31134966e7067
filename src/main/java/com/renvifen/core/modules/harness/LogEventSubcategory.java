package com.renvifen.core.modules.harness;

/**
 * A named, coloured part of a category. The harness filter turns it off and on; events of an
 * inactive subcategory are hidden.
 */
public abstract class LogEventSubcategory {
    private final String name;
    private final int textColor;
    private boolean active = true;

    public LogEventSubcategory(String name, int textColor) {
        this.name = name;
        this.textColor = textColor;
    }

    public abstract LogEventCategory getLogEventCategory();

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

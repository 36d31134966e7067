/*
 * Base class for a category's optional control panel: a RelativeLayout that receives each log
 * event of its category and is told to destroy itself once removed.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class LogEventCategoryView extends RelativeLayout {
    public LogEventCategoryView(Context context) {
        super(context);
    }

    public abstract void onLogEvent(LogEvent logEvent);
    public abstract void destroy();
}

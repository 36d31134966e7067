package com.renvifen.core.widgets;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view for the app's dialogs and headers, in the platform font (the app ships none).
 */
public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
    }
}

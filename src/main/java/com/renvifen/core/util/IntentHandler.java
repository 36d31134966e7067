package com.renvifen.core.util;

import android.content.Intent;

public interface IntentHandler {
    /**
     * @return true if the intent was consumed
     */
    boolean handleIntent(Intent intent);
}

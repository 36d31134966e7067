/*
 * Singleton harness log category named Bridge with two colored subcategories, In in green and Out
 * in yellow; the log controller tags incoming and outgoing bridge messages with them.
 */
package com.renvifen.bridge.log;

import android.graphics.Color;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.Arrays;
import java.util.List;

/**
 * The harness category "Bridge": messages to the game (Out) and from it (In).
 */
public class BridgeMessageLogEventCategory extends LogEventCategory {
    public static final BridgeMessageLogEventCategory BRIDGE_MESSAGE_LOG_EVENT_CATEGORY = new BridgeMessageLogEventCategory();

    /**
     * Package-private so the controller in this package can reach the subcategories through the
     * shared instance.
     */
    final LogEventSubcategory in = newSubcategory("In", Color.GREEN);
    final LogEventSubcategory out = newSubcategory("Out", Color.YELLOW);

    private BridgeMessageLogEventCategory() {
        super("Bridge");
    }

    @Override
    public List<LogEventSubcategory> getLogEventSubcategoryList() {
        // In comes before Out in the returned list.
        return Arrays.asList(in, out);
    }
}

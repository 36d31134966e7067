/*
 * Builds the single "Analytics" harness category, with one coloured subcategory for each
 * AnalyticsRecipient constant in declaration order. A recipient's ordinal is therefore also its
 * index in the subcategory list, and lookups by recipient depend on that match.
 */
package com.renvifen.core.util.analytics.log;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;
import com.renvifen.core.util.analytics.AnalyticsRecipient;

import java.util.ArrayList;
import java.util.List;

/**
 * The harness category "Analytics", with one subcategory per recipient.
 */
public class AnalyticsLogEventCategory extends LogEventCategory {
    /**
     * Colours are picked by recipient ordinal, so this array needs at least as many entries as
     * there are recipients, or the constructor throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TEXT_COLORS = {0xffffffff, 0xffff8080, 0xffffff40, 0xff80ff80, 0xff40ffff,
            0xff8080ff, 0xffff80ff, 0xffffb040, 0xffb0b0b0, 0xff40b0ff};

    public static final AnalyticsLogEventCategory INSTANCE = new AnalyticsLogEventCategory();

    private final List<LogEventSubcategory> subcategoryList = new ArrayList<>();

    private AnalyticsLogEventCategory() {
        super("Analytics");
        for (AnalyticsRecipient recipient : AnalyticsRecipient.values()) {
            // Adding in values() order keeps each recipient's list index equal to its ordinal.
            subcategoryList.add(newSubcategory(recipient.name(), TEXT_COLORS[recipient.ordinal()]));
        }
    }

    @Override
    public List<LogEventSubcategory> getLogEventSubcategoryList() {
        return subcategoryList;
    }

    LogEventSubcategory getLogEventSubcategory(AnalyticsRecipient recipient) {
        // Relies on that index match: the recipient with ordinal 3 gets the fourth subcategory,
        // which was made with the fourth colour.
        return subcategoryList.get(recipient.ordinal());
    }
}

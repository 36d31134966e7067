package com.renvifen.core.modules.harness;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A harness category: a name, its subcategories and an optional control view.
 */
public abstract class LogEventCategory {
    private final String name;

    protected LogEventCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract List<LogEventSubcategory> getLogEventSubcategoryList();

    @Nullable
    public LogEventCategoryView getView(Context context) {
        return null;
    }

    /**
     * A subcategory that belongs to this category.
     */
    protected LogEventSubcategory newSubcategory(String name, int textColor) {
        return new LogEventSubcategory(name, textColor) {
            @Override
            public LogEventCategory getLogEventCategory() {
                return LogEventCategory.this;
            }
        };
    }
}

/*
 * Builds a list adapter straight over the category's subcategory list, with a single-layout view
 * provider and a click listener on each row's android.R.id.text1. The subcategory objects hold the
 * on/off state themselves, so the adapter keeps no copy. A tap changes the flag first and tells
 * the delegate second.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;

/**
 * One checkable row per subcategory of a category, in its colour, checked while active. A tap
 * flips the subcategory and tells the delegate.
 */
public class LogEventSubcategoryFilterAdapter extends ModelDrivenListAdapter<LogEventSubcategory, CheckedTextView> {
    /**
     * Called after the flag has been flipped, so active is the new value and equals
     * logEventSubcategory.isActive().
     */
    public static interface Delegate {
        public void onLogEventSubcategoryFilterChange(LogEventSubcategory logEventSubcategory, boolean active);
    }

    public LogEventSubcategoryFilterAdapter(Context context, LogEventCategory logEventCategory, final Delegate delegate) {
        super(context, logEventCategory.getLogEventSubcategoryList(), new ModelDrivenViewProviderImpl<LogEventSubcategory, CheckedTextView>() {
            @Override
            protected int[] defineLayouts() {
                // There is only one row layout, so getLayout below gives the same id for every
                // item.
                return new int[]{android.R.layout.simple_list_item_multiple_choice};
            }

            @Override
            public int getLayout(LogEventSubcategory logEventSubcategory) {
                return android.R.layout.simple_list_item_multiple_choice;
            }

            @Override
            public CheckedTextView recycle(LayoutInflater inflater, View convertView, ViewGroup parent, LogEventSubcategory logEventSubcategory) {
                // super.recycle inflates a row or reuses convertView. Text, colour and check are
                // then all set again, since a reused view still shows the previous item's values.
                final CheckedTextView result = super.recycle(inflater, convertView, parent, logEventSubcategory);
                result.setText(logEventSubcategory.getName());
                result.setTextColor(logEventSubcategory.getTextColor());
                result.setChecked(logEventSubcategory.isActive());
                return result;
            }
        }.withListener(android.R.id.text1, new ItemAwareOnClickListener<LogEventSubcategory>() {
            @Override
            public void onClick(LogEventSubcategory logEventSubcategory, View viewClicked, View encasingView) {
                // Flips the shared flag in place; for example, a row that was active turns
                // inactive and the delegate then gets false.
                logEventSubcategory.setActive(!logEventSubcategory.isActive());
                delegate.onLogEventSubcategoryFilterChange(logEventSubcategory, logEventSubcategory.isActive());
            }
        }));
    }
}

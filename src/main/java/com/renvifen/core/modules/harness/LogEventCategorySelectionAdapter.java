/*
 * Lists the log event categories by name for the harness's category picker. Tapping a name reports
 * that category to the delegate, which HarnessFragment uses to switch the current category.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.R;

import java.util.List;

public class LogEventCategorySelectionAdapter extends ModelDrivenListAdapter<LogEventCategory, TextView> {
    private static final String TAG = LogEventCategorySelectionAdapter.class.getCanonicalName();

    public static interface Delegate {
        public void onLogEventCategorySelected(LogEventCategory logEventCategory);
    }

    private Delegate delegate;

    public LogEventCategorySelectionAdapter(Context context, List<LogEventCategory> logEventCategoryList, Delegate delegate) {
        super(context, logEventCategoryList, new ModelDrivenViewProviderImpl<LogEventCategory, TextView>() {
            @Override
            protected int[] defineLayouts() {
                return new int[]{R.layout.harness_category_select_item};
            }

            @SuppressWarnings("unchecked")
            @Override
            public int getLayout(LogEventCategory logEventCategory) {
                return R.layout.harness_category_select_item;
            }

            @Override
            public TextView recycle(LayoutInflater inflater, View convertView, ViewGroup parent, LogEventCategory logEventCategory) {
                // The superclass inflates or reuses the row. The name is set on every call so that
                // a reused row does not show another category's name.
                final TextView result = super.recycle(inflater, convertView, parent, logEventCategory);
                result.setText(logEventCategory.getName());
                return result;
            }
        });

        // The delegate is read when a tap happens, so it may be assigned after this line or be
        // null, in which case taps are ignored.
        this.provider.withListener(R.id.log_event_category_name_text_view, new ItemAwareOnClickListener<LogEventCategory>() {
            @Override
            public void onClick(LogEventCategory logEventCategory, View viewClicked, View encasingView) {
                if (LogEventCategorySelectionAdapter.this.delegate != null) {
                    LogEventCategorySelectionAdapter.this.delegate.onLogEventCategorySelected(logEventCategory);
                }
            }
        });

        this.delegate = delegate;
    }
}

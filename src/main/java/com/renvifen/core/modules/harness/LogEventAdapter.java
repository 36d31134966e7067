/*
 * Lists the events that LogEventManager holds for one category, showing each as a single text row
 * colored by its subcategory. A predicate hides events whose subcategory is inactive. Tapping a
 * row's text reports the event to the delegate, if one is set.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.R;

public class LogEventAdapter extends PredicateFilteredModelDrivenListAdapter<LogEvent, TextView> {
    private static final String TAG = LogEventAdapter.class.getCanonicalName();

    public static interface Delegate {
        public void onLogEventSelected(LogEvent logEvent);
    }

    private Delegate delegate;

    public LogEventAdapter(Context context, LogEventCategory logEventCategory, Delegate delegate) {
        super(context, LogEventManager.getLogEventListForLogEventCategory(logEventCategory),
                new ModelDrivenViewProviderImpl<LogEvent, TextView>() {
                    @Override
                    protected int[] defineLayouts() {
                        return new int[]{R.layout.harness_log_event_list_item};
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public int getLayout(LogEvent logEvent) {
                        return R.layout.harness_log_event_list_item;
                    }

                    @Override
                    public TextView recycle(LayoutInflater inflater, View convertView, ViewGroup parent, LogEvent logEvent) {
                        // The superclass inflates a new row or reuses convertView. Text and color
                        // are set again on every call because a reused row still shows its
                        // previous event.
                        final TextView result = super.recycle(inflater, convertView, parent, logEvent);
                        result.setText(logEvent.getFullMessage());
                        result.setTextColor(logEvent.getLogEventSubcategory().getTextColor());
                        return result;
                    }
                });

        // The listener reads the delegate field when a tap happens, not now. So assigning the
        // delegate afterwards is fine, and a null delegate just makes taps do nothing.
        this.provider.withListener(R.id.log_event_text_view, new ItemAwareOnClickListener<LogEvent>() {
            @Override
            public void onClick(LogEvent logEvent, View viewClicked, View encasingView) {
                if (LogEventAdapter.this.delegate != null) {
                    LogEventAdapter.this.delegate.onLogEventSelected(logEvent);
                }
            }
        });

        this.delegate = delegate;

        //filter out inactive ones...
        setPredicate(new Predicate<LogEvent>() {
            @Override
            public boolean apply(LogEvent logEvent) {
                return logEvent.getLogEventSubcategory().isActive();
            }
        });
    }
}

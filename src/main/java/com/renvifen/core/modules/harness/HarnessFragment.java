/*
 * Shows a log viewer panel that lists the log events of one chosen category, with subcategory
 * filters, autoscroll, clear, and an optional control view that each category can supply. The
 * category list and the last selected category live in static fields, so a new instance of the
 * fragment reopens on the same category. onCreateView copies that shared state into instance
 * fields, builds the adapters, mounts the category view and registers on the event bus, and
 * onDestroyView undoes the registration and the mount. LogEvent events for the current category
 * refresh the list and are passed to the category view. The close button removes the fragment, and
 * onDetach then notifies the delegate.
 */
package com.renvifen.core.modules.harness;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.List;

public class HarnessFragment extends Fragment {
    /**
     * Lets the host find out when the panel has gone away, for example after the close button is
     * pressed.
     */
    public static interface Delegate {
        public void onHarnessFragmentDetach();
    }

    private static final String TAG = HarnessFragment.class.getCanonicalName();

    /**
     * Static so the selection outlives any one fragment instance; setCurrentLogEventCategory
     * writes it back on each change.
     */
    private static LogEventCategory sharedCurrentLogEventCategory;
    private static List<LogEventCategory> sharedLogEventCategoryList;

    private Delegate delegate;

    private Button closeButton;
    private Button categorySelectViewToggleButton;
    private ListView categorySelectListView;
    private BaseAdapter categorySelectListViewAdapter;
    /**
     * This flag and the other visibility flags are per instance, so a new fragment starts with
     * both panels hidden and autoscroll on.
     */
    private boolean categorySelectListViewVisible = false;
    private CheckedTextView autoscrollCheckedTextView;
    private boolean autoscrollCheckedTextViewChecked = true;
    private Button clearButton;
    private ListView subcategoryFilterListView;
    private BaseAdapter subcategoryFilterListViewAdapter;
    private ListView logEventListView;
    private BaseAdapter logEventListViewAdapter;
    private Button categoryControlViewToggleButton;
    private FrameLayout categoryControlViewFrameLayout;
    private boolean categoryControlViewFrameLayoutVisible = false;

    private LogEventCategory currentLogEventCategory;
    private List<LogEventCategory> logEventCategoryList;

    private LogEventCategoryView logEventCategoryView;

    /**
     * commit() only schedules the transaction, so the returned fragment has no view yet. The
     * caller can still call setDelegate on it before it attaches.
     */
    public static HarnessFragment attach(FragmentActivity fragmentActivity, int parentViewGroupId) {
        final HarnessFragment harnessFragment = new HarnessFragment();
        final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(parentViewGroupId, harnessFragment).commit();
        return harnessFragment;
    }

    /**
     * Lazily defaults to the first category. If the list is null or empty the field stays null and
     * is looked up again on the next call.
     */
    private static LogEventCategory getSharedCurrentLogEventCategory() {
        if (sharedCurrentLogEventCategory == null) {
            sharedLogEventCategoryList = getSharedLogEventCategoryList();

            if (sharedLogEventCategoryList != null && sharedLogEventCategoryList.size() > 0) {
                sharedCurrentLogEventCategory = sharedLogEventCategoryList.get(0);
            }
        }

        return sharedCurrentLogEventCategory;
    }

    /**
     * Fetched from the Application once; a null result is not cached and is fetched again on the
     * next call.
     */
    private static List<LogEventCategory> getSharedLogEventCategoryList() {
        if (sharedLogEventCategoryList == null) {
            sharedLogEventCategoryList = Application.getInstance().getLogEventCategoryList();
        }

        return sharedLogEventCategoryList;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // From here on, currentLogEventCategory must be non-null: its name is read just below, and
        // its view is read in setupLogEventCategoryView. So at least one category must exist.
        currentLogEventCategory = getSharedCurrentLogEventCategory();
        logEventCategoryList = getSharedLogEventCategoryList();

        final LinearLayout rootViewGroup = (LinearLayout) layoutInflater.inflate(R.layout.harness_view, null);
        closeButton = (Button) rootViewGroup.findViewById(R.id.close_button);
        categorySelectViewToggleButton = (Button) rootViewGroup.findViewById(R.id.category_select_view_toggle_button);
        categorySelectViewToggleButton.setText(currentLogEventCategory.getName());
        categorySelectListView = (ListView) rootViewGroup.findViewById(R.id.category_select_list_view);
        subcategoryFilterListView = (ListView) rootViewGroup.findViewById(R.id.subcategory_filter_list_view);
        autoscrollCheckedTextView = (CheckedTextView) rootViewGroup.findViewById(R.id.autoscroll_checked_text_view);
        autoscrollCheckedTextView.setChecked(autoscrollCheckedTextViewChecked);
        clearButton = (Button) rootViewGroup.findViewById(R.id.clear_button);
        logEventListView = (ListView) rootViewGroup.findViewById(R.id.log_event_list_view);
        categoryControlViewFrameLayout = (FrameLayout) rootViewGroup.findViewById(R.id.category_control_view_frame_layout);
        categoryControlViewToggleButton = (Button) rootViewGroup.findViewById(R.id.category_control_view_toggle_button);

        // The order matters. Listeners and adapters need the views found above, and the category
        // view needs the frame layout. Registering for events comes last, so onEvent never runs
        // before the adapters it refreshes exist.
        setClickListeners();

        setupAdapters();

        setupLogEventCategoryView();

        registerForEvents();

        // Consumes clicks on the root view so they do nothing.
        rootViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rootViewGroup;
    }

    @Override
    public void onDestroyView() {
        // Unregisters first so no LogEvent arrives while the views are being torn down. The
        // category view is then removed and destroyed.
        unregisterForEvents();

        teardownLogEventCategoryView();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The delegate is told after the fragment is fully detached, which is the last step of the
        // removal started by detach().
        if (delegate != null) {
            delegate.onHarnessFragmentDetach();
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonPressed();
            }
        });

        categorySelectViewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategorySelectViewToggleButtonPressed();
            }
        });

        autoscrollCheckedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAutoscrollCheckedTextViewPressed();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearButtonPressed();
            }
        });

        categoryControlViewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryControlViewToggleButtonPressed();
            }
        });
    }

    private void onCloseButtonPressed() {
        detach();
    }

    private void onCategorySelectViewToggleButtonPressed() {
        // The flag starts false, so the first press shows the category list and the next press
        // hides it again.
        categorySelectListViewVisible = !categorySelectListViewVisible;
        categorySelectListView.setVisibility(categorySelectListViewVisible ? View.VISIBLE : View.GONE);
    }

    private void onAutoscrollCheckedTextViewPressed() {
        // The assignment inside the call flips the flag and passes the new value in one step.
        // Turning autoscroll on jumps straight to the newest event.
        autoscrollCheckedTextView.setChecked(autoscrollCheckedTextViewChecked = !autoscrollCheckedTextViewChecked);
        autoscroll();
    }

    private void onClearButtonPressed() {
        // Clears the events stored for the current category only, then redraws the list so it
        // shows them gone.
        LogEventManager.clearLogEventListForLogEventCategory(currentLogEventCategory);
        logEventListViewAdapter.notifyDataSetChanged();
    }

    private void onCategoryControlViewToggleButtonPressed() {
        categoryControlViewFrameLayoutVisible = !categoryControlViewFrameLayoutVisible;
        categoryControlViewFrameLayout.setVisibility(categoryControlViewFrameLayoutVisible ? View.VISIBLE : View.GONE);
        // The label names the next action: it reads "hide" while the controls are showing.
        categoryControlViewToggleButton.setText(categoryControlViewFrameLayoutVisible ? R.string.harness_hide_controls : R.string.harness_show_controls);
    }

    private void setupAdapters() {
        categorySelectListViewAdapter = getCategorySelectListViewAdapter();
        categorySelectListView.setAdapter(categorySelectListViewAdapter);

        subcategoryFilterListViewAdapter = getSubcategoryFilterListViewAdapter(currentLogEventCategory);
        subcategoryFilterListView.setAdapter(subcategoryFilterListViewAdapter);

        logEventListViewAdapter = getLogEventListViewAdapter(currentLogEventCategory);
        logEventListView.setAdapter(logEventListViewAdapter);
    }

    /**
     * Built once and reused. The category list is the same whichever category is selected, unlike
     * the filter and log adapters, which are rebuilt for each category.
     */
    private BaseAdapter getCategorySelectListViewAdapter() {
        if (categorySelectListViewAdapter == null) {
            Activity activity = this.getActivity();

            LogEventCategorySelectionAdapter.Delegate delegate = new LogEventCategorySelectionAdapter.Delegate() {
                @Override
                public void onLogEventCategorySelected(LogEventCategory logEventCategory) {
                    setCurrentLogEventCategory(logEventCategory);
                }
            };
            categorySelectListViewAdapter = new LogEventCategorySelectionAdapter(activity, logEventCategoryList, delegate);
        }

        return categorySelectListViewAdapter;
    }

    private BaseAdapter getSubcategoryFilterListViewAdapter(LogEventCategory logEventCategory) {
        Activity activity = this.getActivity();

        LogEventSubcategoryFilterAdapter.Delegate delegate = new LogEventSubcategoryFilterAdapter.Delegate() {
            @Override
            public void onLogEventSubcategoryFilterChange(LogEventSubcategory logEventSubcategory, boolean active) {
                // Redraws the filter rows, then the log list, so that events of a subcategory that
                // was just switched off or on disappear or reappear under the adapter's
                // active-subcategory predicate.
                subcategoryFilterListViewAdapter.notifyDataSetChanged();
                updateLogEventListView();
            }
        };

        subcategoryFilterListViewAdapter = new LogEventSubcategoryFilterAdapter(activity, logEventCategory, delegate);

        return subcategoryFilterListViewAdapter;
    }

    private BaseAdapter getLogEventListViewAdapter(LogEventCategory logEventCategory) {
        final Activity activity = this.getActivity();
        LogEventAdapter.Delegate delegate = new LogEventAdapter.Delegate() {
            @Override
            public void onLogEventSelected(LogEvent logEvent) {
            }
        };

        logEventListViewAdapter = new LogEventAdapter(activity, logEventCategory, delegate);

        return logEventListViewAdapter;
    }

    /**
     * Selecting the category that is already current does nothing. Otherwise the new choice is
     * stored in both the instance and the shared static field, and both category-bound adapters
     * are rebuilt for it.
     */
    private void setCurrentLogEventCategory(LogEventCategory logEventCategory) {
        if (currentLogEventCategory != logEventCategory) {
            currentLogEventCategory = logEventCategory;
            sharedCurrentLogEventCategory = currentLogEventCategory;

            categorySelectViewToggleButton.setText(logEventCategory.getName());

            subcategoryFilterListViewAdapter = getSubcategoryFilterListViewAdapter(logEventCategory);
            subcategoryFilterListView.setAdapter(subcategoryFilterListViewAdapter);

            logEventListViewAdapter = getLogEventListViewAdapter(logEventCategory);
            logEventListView.setAdapter(logEventListViewAdapter);

            // The old view must be removed and destroyed before the new category's view is added,
            // or both would sit in the frame layout.
            teardownLogEventCategoryView();
            setupLogEventCategoryView();
        }
    }

    private void setupLogEventCategoryView() {
        final Activity activity = this.getActivity();

        // The category may return null when it has no controls; the frame layout then stays empty.
        logEventCategoryView = currentLogEventCategory.getView(activity);

        if (logEventCategoryView != null) {
            FrameLayout.LayoutParams logEventCategoryViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            categoryControlViewFrameLayout.addView(logEventCategoryView, logEventCategoryViewLayoutParams);
        }
    }

    private void teardownLogEventCategoryView() {
        if (logEventCategoryView != null) {
            categoryControlViewFrameLayout.removeView(logEventCategoryView);

            logEventCategoryView.destroy();
        }
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Called through the application's event bus for every LogEvent posted. Events are handled
     * only when their subcategory belongs to the current category, as judged by equals.
     */
    @EventBusCallable
    public void onEvent(LogEvent logEvent) {
        if (currentLogEventCategory.equals(logEvent.getLogEventSubcategory().getLogEventCategory())) {
            updateLogEventListView();

            if (logEventCategoryView != null) {
                logEventCategoryView.onLogEvent(logEvent);
            }
        }
    }

    private void updateLogEventListView() {
        logEventListViewAdapter.notifyDataSetChanged();
        // Scrolling comes after the data change so that getCount includes the rows just added.
        autoscroll();
    }

    private void autoscroll() {
        if (autoscrollCheckedTextViewChecked) {
            logEventListView.smoothScrollToPosition(logEventListView.getCount() - 1);
        }
    }

    private void detach() {
        // Removing the fragment makes the framework call onDestroyView and then onDetach, which
        // tears down the views and notifies the delegate.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}

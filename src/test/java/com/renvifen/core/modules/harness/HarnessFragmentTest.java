/*
 * Tests the harness fragment's log viewer under Robolectric. setUp turns on the "testMode"
 * preference, empties every log category and switches all its subcategories back on, attaches
 * HarnessFragment to a bare FragmentActivity, and drains the main looper. Events come in through
 * the app's analytics, banner-ad and bridge log controllers. chooseCategory then picks a category
 * through the UI, and shownEvents reads what the event list holds. The log lists and filters are
 * static, so resetLogs runs both from setUp and as the @After step.
 */
package com.renvifen.core.modules.harness;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.bridge.BridgeData;
import com.renvifen.bridge.log.BridgeMessageLogEventController;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsRecipient;
import com.renvifen.core.util.analytics.Params;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class HarnessFragmentTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The flag is written with commit before the activity and fragment exist, so anything that
        // reads it while they are being set up sees true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("testMode", true).commit();
        // This runs before the activity is built, so events left by whatever ran earlier in the
        // same JVM are cleared before the fragment first fills its lists.
        resetLogs();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        HarnessFragment.attach(activity, android.R.id.content);
        // Draining the looper runs the pending fragment transaction; without it findViewById would
        // not find the fragment's views.
        shadowOf(getMainLooper()).idle();
    }

    /** The log lists and their filters are static: each test starts, and leaves them, empty and all shown. */
    @After
    public void resetLogs() {
        for (LogEventCategory category : Application.getInstance().getLogEventCategoryList()) {
            LogEventManager.clearLogEventListForLogEventCategory(category);
            for (LogEventSubcategory subcategory : category.getLogEventSubcategoryList()) {
                subcategory.setActive(true);
            }
        }
    }

    @Test
    public void analyticsEventReachesEveryReceiverAndIsListedUnderAnalytics() {
        final List<String> lines = new ArrayList<>();
        // Each debug line a receiver writes through Timber is formatted with its arguments and
        // kept in lines, so the receivers' output can be checked as text.
        Timber.Tree tree = new Timber.DebugTree() {
            @Override
            public void d(String message, Object... args) {
                lines.add(String.format(message, args));
            }
        };
        Timber.plant(tree);
        AnalyticsEvent event = new AnalyticsEvent("TEST_event");
        for (AnalyticsRecipient recipient : AnalyticsRecipient.values()) {
            event.addRecipient(recipient);
        }

        Application.getAnalytics().log(event, new Params().put("Count", 3));
        shadowOf(getMainLooper()).idle();
        // The tree is uprooted before the assertions so that a failure cannot leave it planted for
        // later tests.
        Timber.uproot(tree);

        for (String receiver : new String[]{"ChartBoost", "Facebook", "Flurry", "GoogleAnalytics", "HasOffers", "Mixpanel", "MoPub", "RenviFen"}) {
            // lines.toString() joins every captured line into one string, so contains finds the
            // expected "<Name>Receiver: TEST_event {Count=3}" text in any line.
            assertTrue(receiver, lines.toString().contains(receiver + "Receiver: TEST_event {Count=3}"));
        }
        List<String> shown = chooseCategory("Analytics");
        // Every recipient with a receiver (NANIGANS has none), Crittercism included.
        assertEquals(9, shown.size());
        assertTrue(shown.contains("CRITTERCISM: TEST_event {Count=3}"));
    }

    @Test
    public void choosingACategoryShowsOnlyItsEvents() {
        BannerAdLogEventController.logMoPubLogAdLogEvent("banner loaded");
        Application.getAnalytics().log(new AnalyticsEvent("TEST_other"), new Params());
        shadowOf(getMainLooper()).idle();

        assertEquals("[banner loaded]", chooseCategory("Banner Ads").toString());
        // No recipient was added to TEST_other, yet the test expects it to be listed once, under
        // FLURRY, with its empty Params shown as {}. The banner message logged just before must
        // not appear here.
        assertEquals("[FLURRY: TEST_other {}]", chooseCategory("Analytics").toString());
    }

    @Test
    public void uncheckingASubcategoryHidesItsEvents() {
        // The category is chosen before anything is logged, so the assertion that follows also
        // checks that the open list picks up new events without being chosen again.
        chooseCategory("Bridge");
        BridgeMessageLogEventController.logIncomingMessage(BridgeData.BridgeMessage.COMMAND_CLIENT_READY);
        BridgeMessageLogEventController.logOutgoingMessage(BridgeData.BridgeMessage.COMMAND_NONE);
        shadowOf(getMainLooper()).idle();
        assertEquals("[COMMAND_CLIENT_READY, COMMAND_NONE]", shownEvents().toString());

        ListView filter = activity.findViewById(R.id.subcategory_filter_list_view);
        // The first filter row is built and clicked. COMMAND_CLIENT_READY disappears afterwards,
        // so that row is expected to control the incoming messages. resetLogs switches it back on
        // after the test.
        filter.getAdapter().getView(0, null, filter).performClick();

        assertEquals("[COMMAND_NONE]", shownEvents().toString());
    }

    /**
     * Opens the category list with the toggle and builds each row fresh from the adapter. Rows are
     * taken to be TextViews, and the one whose text equals name is clicked. If no row matches,
     * nothing is clicked and the toggle-text assertion fails. Returns the events shown afterwards.
     */
    private List<String> chooseCategory(String name) {
        activity.findViewById(R.id.category_select_view_toggle_button).performClick();
        ListView categories = activity.findViewById(R.id.category_select_list_view);
        ListAdapter adapter = categories.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, categories);
            if (name.equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(name, ((TextView) activity.findViewById(R.id.category_select_view_toggle_button)).getText().toString());
        return shownEvents();
    }

    /**
     * Reads the adapter's items rather than the rendered rows, casting each to LogEvent and taking
     * its full message.
     */
    private List<String> shownEvents() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.log_event_list_view)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((LogEvent) adapter.getItem(i)).getFullMessage());
        }
        return shown;
    }
}

/*
 * Loads an interstitial in test mode from a bare FragmentActivity, then attaches HarnessFragment
 * into the activity's content and reads what it lists. Choosing the "Interstitial Ads" category
 * must put "load interstitial" first and MoPub's no-fill message among the events. It must also
 * switch the control list to InterstitialAdNetworkControllerAdapter, showing twelve networks that
 * include Rubicon and InMobi.
 */
package com.renvifen.core.ads.log;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.GameServer;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.ads.log.interstitial.InterstitialAdNetworkControllerAdapter;
import com.renvifen.core.modules.harness.HarnessFragment;
import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLogHarnessTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void interstitialWithNoFillIsListedUnderInterstitialAdsBesideTheNetworkControllers() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so testMode is already stored when AdManager is
        // initialized below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("testMode", true).commit();
        // The log lists are static: drop what earlier tests' ads logged.
        for (LogEventCategory category : Application.getInstance().getLogEventCategoryList()) {
            LogEventManager.clearLogEventListForLogEventCategory(category);
        }
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // AdManager is initialized on this activity before the load; the idle afterwards lets the
        // load's outcome reach the log before the harness reads it.
        AdManager.initialize(activity);
        AdManager.loadInterstitialAd();
        shadowOf(getMainLooper()).idle();

        HarnessFragment.attach(activity, android.R.id.content);
        shadowOf(getMainLooper()).idle();
        ListView categories = activity.findViewById(R.id.category_select_list_view);
        // Category rows are cast to TextView and built fresh; the click on the matching row relies
        // on its handler being bound to that position. If no row reads "Interstitial Ads", nothing
        // is clicked.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            if ("Interstitial Ads".equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }

        List<String> events = new ArrayList<>();
        ListAdapter eventAdapter = ((ListView) activity.findViewById(R.id.log_event_list_view)).getAdapter();
        for (int i = 0; i < eventAdapter.getCount(); i++) {
            // Events are compared by getFullMessage, and the adapter's items are cast to LogEvent.
            events.add(((LogEvent) eventAdapter.getItem(i)).getFullMessage());
        }
        assertTrue(events.toString(), events.indexOf("load interstitial") == 0 && events.contains("interstitial failed: MoPub: No ads found."));
        ListView controls = activity.findViewById(R.id.control_list_view);
        assertTrue(controls.getAdapter() instanceof InterstitialAdNetworkControllerAdapter);
        List<String> networks = new ArrayList<>();
        for (int i = 0; i < controls.getAdapter().getCount(); i++) {
            networks.add(((TextView) controls.getAdapter().getView(i, null, controls).findViewById(R.id.checked_text_view)).getText().toString());
        }
        // Exactly 12 network rows are expected, each read from its checked_text_view.
        assertTrue(networks.toString(), networks.size() == 12 && networks.contains("Rubicon") && networks.contains("InMobi"));
    }
}

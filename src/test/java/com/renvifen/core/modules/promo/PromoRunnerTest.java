/*
 * Checks the promotion runner screen, which lists the promotions the controller holds and runs the
 * one that is tapped. setUp registers two promotions with ids 7 and 8, each with one step and a
 * close response, and starts the controller after signing in. One test reads the list rows and the
 * intent a tap starts on a phone; the other checks that on an xlarge screen the runner opens in
 * the home screen's left pane and a tap shows the chosen promotion's dialog.
 */
package com.renvifen.core.modules.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.home.HomeTabletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoRunnerTest {
    private GameServer server;

    @After
    public void tearDown() {
        // Stops the server that setUp started.
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        // Each promotion's message id, campaign name, step title and PromoId come from its id, so
        // the rows and the dialog title can be traced back to 7 or 8.
        for (int id : new int[]{7, 8}) {
            JsonObject promo = new JsonObject();
            promo.addProperty("DisplayPoint", 10);
            promo.addProperty("MessageId", "m" + id);
            promo.addProperty("CampaignName", "Sale " + id);
            promo.addProperty("PromoId", id);
            JsonObject step = new JsonObject();
            step.addProperty("DisplayType", 0);
            step.addProperty("Title", "Sale " + id);
            JsonArray steps = new JsonArray();
            steps.add(step);
            promo.add("Steps", steps);
            JsonObject close = new JsonObject();
            close.addProperty("ActionType", 0);
            close.addProperty("Label", "Close");
            JsonArray responses = new JsonArray();
            responses.add(close);
            promo.add("Responses", responses);
            HomeRoutes.promotions(server).add(promo);
        }
        // As the app does at its start with a signed-in player.
        PromoController.onCreate();
    }

    @Test
    public void listsThePromotionsAndATapRunsOne() throws Exception {

        // The runner is opened with the TEST_PROMO_VIEW intent and fills its list asynchronously,
        // so the test polls until the list has an adapter.
        PromoRunnerActivity runner = Robolectric.buildActivity(PromoRunnerActivity.class, new Intents.Builder(Intents.TEST_PROMO_VIEW).toIntent()).setup().get();
        final ListView list = runner.findViewById(R.id.screensList);
        TestServers.idleUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A row reads as its rowTitle text and its rowValue text joined by a space; for id 7
            // this gives "Sale 7 #7".
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText() + " " + ((TextView) row.findViewById(R.id.rowValue)).getText());
        }
        assertEquals("[Sale 7 #7, Sale 8 #8]", rows.toString());

        // Position 1 is the second row, so the started runner intent carries PROMO_ID 8; -1 is
        // returned only if the extra is missing.
        list.performItemClick(null, 1, 1);
        Intent run = shadowOf(runner).getNextStartedActivity();
        assertEquals(PromoRunnerActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(8, run.getIntExtra(Intents.PROMO_ID, -1));
    }

    /** The large tablet's home shows the screen in its left pane and hands it the tap. */
    @Test
    @Config(qualifiers = "xlarge")
    public void onALargeTabletATapRunsThePromotion() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(HomeTabletActivity.class, new Intents.Builder(Intents.HOME_VIEW).toIntent()).setup().get();
        // On an xlarge screen the runner intent is opened inside home, and the test reads its list
        // from the fragment in the split_left pane.
        home.startActivity(new Intents.Builder(Intents.TEST_PROMO_VIEW).toIntent());
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = home.getSupportFragmentManager().findFragmentById(R.id.split_left).getView().findViewById(R.id.screensList);
        TestServers.idleUntil(() -> list.getAdapter() != null);

        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the second row runs promotion 8 directly, so the latest alert dialog has that
        // promotion's step title.
        assertEquals("Sale 8", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

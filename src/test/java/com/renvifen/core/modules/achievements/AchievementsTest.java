package com.renvifen.core.modules.achievements;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.AchievementRoutes;
import com.cydero.server.GameServer;
import com.google.mygson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private GameServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The manager keeps the achievements it fetched.
        Field instance = AchievementManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void goalsShowSortedWithTheirProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AchievementManager.achievementsEnabled());
        server = TestServers.start(context);
        long me = TestServers.signIn(context, server, "Ann").userId;
        AchievementRoutes.achievements(server).add(definition(1, 1, "Roll 10 balls", 10, 1));
        AchievementRoutes.achievements(server).add(definition(2, 1, "Win 3 games", 3, 2));
        AchievementRoutes.achievements(server).add(definition(3, 2, "All awards", 2, 3));
        AchievementRoutes.progress(server, me).put(1, 4);
        AchievementRoutes.progress(server, me).put(2, 3);

        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class, new Intents.Builder("achievements.VIEW").toIntent()).setup().get();
        final ListView list = activity.findViewById(R.id.screensList);
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);

        // The finished goal comes first; the meta-achievement is no goal.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText() + " " + ((TextView) row.findViewById(R.id.rowValue)).getText());
        }
        assertEquals("[Win 3 games 3/3, Roll 10 balls 4/10]", rows.toString());
    }

    private static JsonObject definition(int id, int type, String title, int quantity, int order) {
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("Type", type);
        a.addProperty("Title", title);
        a.addProperty("Description", title + " to win coins");
        a.addProperty("Metric", "Skeeball." + id);
        a.addProperty("MetricQuantity", quantity);
        a.addProperty("Order", order);
        return a;
    }
}

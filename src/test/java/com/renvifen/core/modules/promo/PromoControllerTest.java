package com.renvifen.core.modules.promo;

import android.app.Dialog;
import android.content.Context;

import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.google.mygson.JsonArray;
import com.google.mygson.JsonObject;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.help.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PromoControllerTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void promotionFromServerIsShownOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        JsonObject step = new JsonObject();
        step.addProperty("DisplayType", 0);
        step.addProperty("Name", "sale");
        step.addProperty("Title", "Big sale");
        step.addProperty("Message", "All coins half price");
        JsonObject close = new JsonObject();
        close.addProperty("ActionType", 0);
        close.addProperty("Label", "Later");
        JsonObject promo = new JsonObject();
        promo.addProperty("DisplayPoint", 10);
        promo.addProperty("MessageId", "m1");
        promo.addProperty("PromoId", 7);
        promo.add("Steps", array(step));
        promo.add("Responses", array(close));
        HomeRoutes.promotions(server).add(promo);

        PromoController.onCreate();
        TestServers.idleUntil(() -> !PromoController.shouldBlockForSync(() -> { }));

        Robolectric.buildActivity(HelpActivity.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Robolectric.buildActivity(HelpActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    private static JsonArray array(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}

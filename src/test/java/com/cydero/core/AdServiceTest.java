/*
 * Tests AdService's banner placement on a real game screen. It starts a local GameServer, signs a
 * player in, adds a game against a second user and opens GameActivity on that game id. It then
 * sends a top-banner request followed by a bottom-banner request and inspects the content view.
 * The server is stored in a field so tearDown can stop it.
 */
package com.cydero.core;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.renvifen.core.Intents;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game asks for a top banner, then a bottom one: one banner, at the game screen's bottom. */
    @Test
    public void theGamesBannerIsPlacedInTheGameScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        long me = TestServers.signIn(context, server, "Me").userId;
        // addGame gets the opponent's id straight from addUser and returns JSON, from which the
        // new game's id is read for the intent.
        String gameId = GameRoutes.addGame(server, null, me, ApiRoutes.addUser(server, "Opp", null, null).userId).get("GameId").getAsString();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Child count before any ad request; the banner must become exactly the next child, at
        // index children.
        int children = content.getChildCount();

        AdService.setupAds(AdService.AdType.TopBanner.getValue(), null);
        AdService.handleAdOpportunity(AdService.AdType.TopBanner.getValue(), null);
        // After the top request the banner's params already say TOP, so the BOTTOM check below
        // shows that the second request re-placed the view rather than leaving its first gravity.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) MoPubClient.getBannerAdView().getLayoutParams()).gravity);
        AdService.handleAdOpportunity(AdService.AdType.BottomBanner.getValue(), null);
        // Idling runs any posted view changes before the content is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(children + 1, content.getChildCount());
        assertSame(MoPubClient.getBannerAdView(), content.getChildAt(children));
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(children).getLayoutParams()).gravity);
    }
}

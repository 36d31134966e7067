package com.renvifen.core.api;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;
import com.renvifen.core.modules.invite.api.v3.IncentiveManager;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.util.Preferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the game server stand-in, with the app pointed at it. */
public final class TestServers {
    private TestServers() {
    }

    /** Starts the stand-in on a free local port and sets the app's base URL setting to it. */
    public static GameServer start(Context context) throws Exception {
        // The app's request queue is static, so it outlives a test; requests an earlier test left
        // unanswered are dropped, so that their answers do not reach this test's app and
        // APIAsyncClient.isRunning counts only this test's requests.
        APIAsyncClient.cancelAll();
        // A promotion sync so dropped never ends, and the splash would wait for it; no promotion of
        // an earlier test is loaded or owed.
        set(PromoController.class, "syncing", false);
        set(PromoController.class, "synced", false);
        set(PromoController.class, "openBeforeSync", false);
        set(PromoController.class, "forcedPromoId", -1);
        set(PromoController.class, "messages", new ArrayList<Object>());
        // No scratcher of an earlier test shows or is owed to an open.
        set(ScratcherManager.class, "showing", false);
        set(ScratcherManager.class, "openBeforeInventory", false);
        // The game's bridge and controller, made once a process.
        set(BridgeGameController.class, "instance", null);
        set(JavaBridge.class, "sharedBridge", null);
        // The ads are set up once a process; each test's app sets them up afresh, as a new process does.
        set(AdManager.class, "initialized", false);
        set(MoPubClient.class, "sharedClient", null);
        AdDataSource.getSharedInstance().setAdsEnabled(false);
        set(AdConfig.class, "context", null);
        AdConfig.clearCache();
        // Managers that keep an earlier test's server answers, or its SMS invites, for the process.
        for (Class<?> manager : new Class<?>[]{IncentiveManager.class, InventoryManager.class, ContactManager.class,
                AchievementManager.class, ChatManager.class, SmsInviteHistory.class}) {
            set(manager, "instance", null);
        }
        GameServer server = GameServer.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(APIRequest.BASE_URL_KEY, server.baseUrl()).commit();
        return server;
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Adds a user to the server and stores its session on the device, as a login does. */
    public static ApiRoutes.User signIn(Context context, GameServer server, String name) {
        ApiRoutes.User user = ApiRoutes.addUser(server, name, null, null);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SessionToken", user.sessionToken)
                .putString("UserId", String.valueOf(user.userId))
                .putString("Name", user.name)
                .commit();
        Preferences.getInstance(true);
        return user;
    }

    /** Idles the main looper until the condition holds (server answers arrive there), up to 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Covers three start-up paths that share one sequence: start a local GameServer, sign a player in,
 * seed server data, open the launcher intent's activity with show, then advance the main looper
 * and open the activity the splash started next. startFromLauncher also adds a game and waits
 * until home's list shows the opponent before it saves the screen. The NoAds case instead seeds
 * the player's inventory and checks only which activity follows. Each test sets the server field,
 * and stopServer stops it after the test.
 */
package com.cydero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app from its launcher, as Android starts it, against the game server's stand-in.
 * Prints each activity that shows and saves its screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherShowsSplashThenHomeWithTheServersGames() throws Exception {
        startFromLauncher(HomeActivity.class);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onALargeTabletHomeIsTheSplitScreen() throws Exception {
        // The xlarge qualifier gives Robolectric a large screen, on which the splash must hand
        // over to HomeTabletActivity rather than HomeActivity.
        startFromLauncher(HomeTabletActivity.class);
    }

    /** A player who bought NoAds starts the app: the ads are set up disabled and home opens. */
    @Test
    public void aPlayerWithoutAdsStarts() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        server = TestServers.start(app);
        long me = TestServers.signIn(app, server, "Player").userId;
        // One NoAds is put into the server-side inventory. populate(true) refreshes the client's
        // InventoryManager, and the wait makes sure the app sees a quantity of 1 before the
        // launcher intent opens the splash.
        StoreRoutes.held(server, "inventory", me).put("NoAds", 1);
        InventoryManager.getInstance().populate(true);
        TestServers.idleUntil(() -> InventoryManager.getInstance().getQuantity(CommodityKey.NoAds) == 1);

        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(HomeActivity.class, show(shadowOf(app).getNextStartedActivity()).getClass());
    }

    private void startFromLauncher(Class<? extends Activity> home) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The unqualified Application here resolves to com.cydero.game.Application, so Robolectric
        // must be running the app's own application class.
        assertTrue(app instanceof Application);
        server = TestServers.start(app);
        long me = TestServers.signIn(app, server, "Player").userId;
        long opponent = ApiRoutes.addUser(server, "Opponent", null, null).userId;
        // Game id "1" is added with the opponent and the signed-in player, so home has a row
        // naming the opponent to wait for.
        GameRoutes.addGame(server, "1", opponent, me);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = show(launcher);
        assertEquals(SplashActivity.class, splash.getClass());

        // 1.1 s of looper time lets the splash's delayed work run, so getNextStartedActivity
        // returns the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Activity shown = show(shadowOf(app).getNextStartedActivity());
        assertEquals(home, shown.getClass());
        final ListView games = shown.findViewById(R.id.gameList);
        // Rows arrive asynchronously from the server, so the test idles until a row's opponent
        // text contains "Opponent".
        TestServers.idleUntil(() -> listShows(games, "Opponent"));
        save(shown);
    }

    /**
     * Builds each row anew with getView(i, null, list) rather than reading attached children, so
     * it works even if the ListView was never laid out. Rows without a gameOpponent view, such as
     * headers, are skipped. An empty adapter returns false.
     */
    public static boolean listShows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.gameOpponent);
            if (name != null && name.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) throws Exception {
        // The activity class comes from the intent's explicit component, so the intent must name
        // one. Class.forName throws for an unknown class name, and setup() takes the activity
        // through create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Showing: " + type.getName());
        save(activity);
        return activity;
    }

    /**
     * Idles first so pending layout and drawing finish. Each side is clamped to at least 1 px
     * because createBitmap rejects zero sizes, which a decor view without layout would give. The
     * PNG is named after the activity's simple class name, so a later save of the same class
     * overwrites the earlier one.
     */
    private static void save(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Base fragment for game screens, driving the shared BridgeGameController singleton. It
 * initialises the controller with the host activity once the view exists, pauses it in onPause and
 * destroys it in onDestroy. onNewIntent uses the extras of a game.VIEW intent to choose one path:
 * load a locally stored game, load a game by id (new Phantom games through PhantomController),
 * start the tutorial, show single player, or finish the activity. isTutorialGame keeps the
 * tutorial from starting twice and is cleared whenever another path is taken.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.notification.LocalNotificationController;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.phantom.PhantomController;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public abstract class GameFragment extends BaseFragment {
    /**
     * Compared by reference in onNewIntent, so only the very same Intent object arriving again is
     * ignored; an equal but separate Intent is processed.
     */
    private Intent currentIntent;
    private boolean isTutorialGame = false;
    /**
     * Stays null when the fragment has no checked activity in onViewCreated, so onDestroy tests it
     * and loadPhantomGameById may receive null.
     */
    PhantomController phantomController = null;

    protected void load(Game game) {
        BridgeGameController.getInstance().load(game);
    }

    protected void pause() {
        BridgeGameController.getInstance().pause();
    }

    protected void startTutorialGame() {
        // Guards against restarting the tutorial while one is running; other paths in onNewIntent
        // reset the flag.
        if (!isTutorialGame) {
            isTutorialGame = true;
            BridgeGameController.getInstance().startTutorialGame();
        }
    }

    @Override
    public void onPause() {
        // The controller is paused before the superclass handles the pause.
        pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationController.clearNotifications(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is a singleton shared across fragments, so its game state is torn down
        // here together with this fragment.
        BridgeGameController.getInstance().destroy();
        if (phantomController != null) {
            phantomController.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every intent the controller hands back is forwarded to startActivity(intent, true) and
        // reported as handled.
        BridgeGameController.getInstance().initialize((OverlayableActivity) getActivity(), new IntentHandler() {
            @Override
            public boolean handleIntent(Intent intent) {
                startActivity(intent, true);
                return true;
            }
        });
        try {
            // A FragmentException is swallowed, which leaves phantomController null.
            phantomController = new PhantomController(getCheckedActivity());
        } catch (BaseFragment.FragmentException e) {
        }
    }

    @Override
    public void onNewIntent(@NotNull final Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            // Ignoring a repeated object keeps the same request from reloading the game or
            // toggling the tutorial state twice.
            if (currentIntent == intent) {
                Timber.e("Ignoring duplicate intent: %s", intent.toString());
            } else {
                currentIntent = intent;

                if (Intents.isTargetAction(intent, "game.VIEW")) {

                    // A local game is read from app storage by game.id. If it is missing, the user
                    // sees an error toast and the controller is paused instead of loading.
                    if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)) {
                        isTutorialGame = false;
                        final Game game = Application.getStorage().get(intent.getStringExtra("game.id"), Game.class);
                        if (game != null) {
                            load(game);
                        } else {
                            SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
                            pause();
                        }
                    } else if (intent.hasExtra("game.id")) {
                        isTutorialGame = false;
                        final String newId = intent.getStringExtra("game.id");
                        // A game.id extra holding null falls through and nothing is loaded.
                        if (newId != null) {
                            // A new Phantom game is loaded through the Phantom controller
                            if (intent.hasExtra("game.isNewPhantom") && intent.getBooleanExtra("game.isNewPhantom", false)) {
                                BridgeGameController.getInstance().loadPhantomGameById(newId, phantomController);
                            } else {
                                Game currentGame = BridgeGameController.getInstance().getGame();
                                // Skips the reload when that id is already loaded. If game "abc"
                                // is showing and the intent carries "abc", nothing changes.
                                if (currentGame == null || !currentGame.getGameId().equals(newId)) {
                                    BridgeGameController.getInstance().loadGameById(newId);
                                }
                            }
                        }
                    } else if (intent.hasExtra("game.isTutorial") && intent.getBooleanExtra("game.isTutorial", false)
                            && (!Preferences.getInstance().isFinishedTutorial()
                            || intent.getBooleanExtra("game.isTutorialFromHelp", false))) {
                        // Reached only when isTutorial is true and either the tutorial is
                        // unfinished or isTutorialFromHelp is set. A tutorial request after
                        // completion without help falls through, and without isSinglePlayer it
                        // ends in activity.finish.
                        startTutorialGame();
                    } else if (intent.hasExtra("game.isSinglePlayer") && intent.getBooleanExtra("game.isSinglePlayer", false)) {
                        isTutorialGame = false;
                        // Both single-player reminder notifications are dismissed, because the
                        // player is now opening single player.
                        LocalNotificationController controller = new LocalNotificationController();
                        controller.dismiss(activity, LocalNotificationType.SinglePlayerNudge);
                        controller.dismiss(activity, LocalNotificationType.SinglePlayerReengage);
                        BridgeGameController.getInstance().showSinglePlayer();
                    } else {
                        // Unknown game view intent; finish the activity.
                        isTutorialGame = false;
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the host treats back as consumed and the controller alone
        // decides what back does.
        BridgeGameController.getInstance().onBackPressed();
        return true;
    }
}

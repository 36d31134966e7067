/*
 * Runs single play between the progress SinglePlayerManager keeps on the server and the game
 * engine, which is reached over the bridge. showSinglePlayer fetches the world and queues it for
 * display. Starting a level sends the bridge either a new turn or a restored saved turn, and
 * records the level being played. Later game callbacks end that level, save an interrupted turn,
 * or credit collected inventory. The level field is the shared state, and callbacks that need it
 * do nothing while it is null.
 */
package com.renvifen.core.modules.singleplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.renvifen.bridge.BridgeData;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.blobs.BlobManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerTurnConfig;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerWorldConfig;

import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Runs single player: shows the world, starts levels, keeps the level's turn when interrupted and
 * posts the level's result when its turn ends.
 */
public class SinglePlayerController {
    /**
     * Callbacks around the world fetch; setListener must be called before showSinglePlayer, which
     * calls them without checking for null.
     */
    public interface Loading {
        void onLoadingStarted(String message);

        void onLoadingStopped();
    }

    /**
     * Ignores the outcome of a blob deletion, because ending a level goes on whether or not the
     * deletion succeeds.
     */
    public static final BlobManager.BlobRequestListener NOOP_BLOB_REQUEST_LISTENER = new BlobManager.BlobRequestListener() {
        @Override
        public void onSuccess(@Nullable String content) {
        }

        @Override
        public void onFailure() {
        }
    };

    private final JavaBridge bridge;
    private Loading loading;
    private Level level;
    /**
     * The level the saved turn was taken from; it stays null until a turn has been interrupted.
     */
    private Level savedLevel;

    public SinglePlayerController(JavaBridge bridge) {
        this.bridge = bridge;
    }

    public void setListener(Loading loading) {
        this.loading = loading;
    }

    public void showSinglePlayer() {
        BridgeGameController.getInstance().setMode(BridgeGameController.GameMode.SinglePlayer);
        loading.onLoadingStarted(Application.getContext().getString(R.string.loading));
        SinglePlayerManager.getWorldFromServer(new SinglePlayerManager.WorldRequestListener() {
            @Override
            public void onWorldRequestSuccessful() {
                loading.onLoadingStopped();
                BridgeData<GenericTurnResults, SinglePlayerWorldConfig> data = new BridgeData<>(BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_SINGLE_PLAYER);
                data.setConfig(SinglePlayerManager.getWorld());
                // The world goes out through the game controller's queue, whereas play sends turn
                // data straight to the bridge.
                BridgeGameController.getInstance().enqueue(data);
            }

            @Override
            public void onWorldRequestFailed() {
                // On failure the loading indicator is only dismissed; nothing is shown and the
                // fetch is not retried.
                loading.onLoadingStopped();
            }
        });
    }

    /** Plays the next level, from its saved turn if it is in progress. */
    public void startSinglePlayerGame() {
        // A null next level (not fetched yet, or none left) falls back to showing the world.
        if (SinglePlayerManager.getNextLevel() == null) {
            showSinglePlayer();
        } else {
            play(SinglePlayerManager.getNextLevel());
        }
    }

    private void play(Level level) {
        BridgeGameController.getInstance().setMode(BridgeGameController.GameMode.SinglePlayer);
        this.level = level;
        // A saved turn is reused only when it was saved for this level, or when no level has been
        // recorded for it yet. Example: a turn saved during level 3 sets savedLevel to 3; playing
        // level 5 then gives false, and level 5 starts a new turn.
        boolean savedForLevel = savedLevel == null || savedLevel.getId() == level.getId();
        // Only a level whose status is Started restores; a level in any other status starts fresh
        // even when a saved turn exists.
        String saved = level.getStatus().isInProgress() && savedForLevel ? SinglePlayerManager.getSavedTurn() : null;
        BridgeData data;
        if (saved != null) {
            // The message is set again after parsing, so the engine is told to restore whatever
            // message the stored text carries.
            data = BridgeData.fromString(saved);
            data.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_RESTORE_TURN);
        } else {
            data = new BridgeData<GenericTurnResults, SinglePlayerTurnConfig>(BridgeData.BridgeMessage.COMMAND_UNITY_NEW_TURN);
            data.setConfig(new SinglePlayerTurnConfig(level));
        }
        bridge.sendBridgeData(data);
    }

    /** A won level is complete; otherwise it goes back to unlocked. The world is shown again. */
    public void onEndTurn(GenericTurnConfig config, GenericTurnResults results) {
        if (level != null) {
            // Any status other than DEVICE_WON counts as a loss, and the level goes back to
            // Unlocked.
            boolean won = results.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_WON;
            endLevel(won ? LevelStatus.Complete : LevelStatus.Unlocked);
        }
    }

    private void endLevel(LevelStatus status) {
        // Callers have already checked that level is not null. The level's blob (key level/<id>)
        // is deleted and the saved turn is cleared, so the next level played starts fresh.
        BlobManager.getInstance().delete(level.getBlobKey(), NOOP_BLOB_REQUEST_LISTENER);
        SinglePlayerManager.setSavedTurn(null);
        // Whatever the server answers (success, no next level or failure), the world is shown
        // again.
        SinglePlayerManager.postLevelStatus(level.getId(), status, new SinglePlayerManager.LevelRequestListener() {
            @Override
            public void onLevelRequestSuccessful(Level level) {
                showSinglePlayer();
            }

            @Override
            public void onLevelRequestNoNextLevel() {
                showSinglePlayer();
            }

            @Override
            public void onLevelRequestFailed(@Nullable Level level) {
                showSinglePlayer();
            }
        });
        // Cleared at once, before the server answers, so game callbacks that arrive in the
        // meantime find no level and do nothing.
        level = null;
    }

    public void onAdjustInventory(GenericTurnResults results) {
        // Null or empty collections are skipped; the level's blob key goes along with the
        // adjustment.
        if (level != null && results.getInventoryCollected() != null && !results.getInventoryCollected().isEmpty()) {
            InventoryManager.getInstance().adjustInventory(results.getInventoryCollected(), level.getBlobKey());
        }
    }

    /** Resigning a level sends it back to unlocked. */
    public void onShowResignDialog() {
        // The dialog needs both a current level and a foreground activity to show on; otherwise
        // the request is ignored.
        BaseActivity activity = BaseActivity.getActiveInstance();
        if (level != null && activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.confirm_forfeit)
                    .setNegativeButton(R.string.general_no, null)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again at click time, because the level may have ended while
                            // the dialog was open.
                            if (level != null) {
                                endLevel(LevelStatus.Unlocked);
                            }
                        }
                    }).show();
        }
    }

    public void onCreateGame(CreateGameDto dto) {
        SinglePlayerWorldConfig world = SinglePlayerManager.getWorld();
        if (world != null) {
            for (Level l : world.getLevels()) {
                // Looks for the requested id among the cached world's levels. The turn is sent to
                // the bridge before the server is told the level is Started, and that answer is
                // ignored.
                if (l.getId() == dto.getStartLevelRequest().getLevelId()) {
                    play(l);
                    SinglePlayerManager.postLevelStatus(l.getId(), LevelStatus.Started, new SinglePlayerManager.LevelRequestListener() {
                        @Override
                        public void onLevelRequestSuccessful(Level level) {
                        }

                        @Override
                        public void onLevelRequestNoNextLevel() {
                        }

                        @Override
                        public void onLevelRequestFailed(@Nullable Level level) {
                        }
                    });
                    return;
                }
            }
        }
        // With no cached world, or no level with the requested id, the world is fetched and shown
        // instead.
        showSinglePlayer();
    }

    /** Keeps the level's turn so far, to restore it when the level is played again. */
    public void onInterruptTurn(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        if (level != null) {
            // Stores the config, state and results as restore-turn bridge JSON, and records the
            // level they came from, so that play restores them only for that level.
            BridgeData<GenericTurnResults, GenericTurnConfig> data = new BridgeData<>(BridgeData.BridgeMessage.COMMAND_UNITY_RESTORE_TURN);
            data.setConfig(config);
            data.setState(state);
            data.setResults(results);
            SinglePlayerManager.setSavedTurn(data.toString());
            savedLevel = level;
        }
    }
}

/*
 * Holds single-player progress in static fields that every caller shares: the world, the next
 * level, the last completed level and the saved turn text. Each fetch overwrites its field when
 * the answer arrives. postLevelStatus sends a level's new status, then refetches the next level
 * before it calls its listener. Nothing here is persisted, so each field reads as null in a new
 * process until a fetch succeeds or a value is set.
 */
package com.renvifen.core.modules.singleplayer;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerWorldConfig;

import org.jetbrains.annotations.Nullable;

/**
 * The player's single-player progress on the server: the world, the next level and each level's
 * status; and the saved turn of the level being played.
 */
public class SinglePlayerManager {
    /**
     * postLevelStatus calls exactly one of these for each answer, and this class always passes
     * null to onLevelRequestFailed.
     */
    public interface LevelRequestListener {
        void onLevelRequestSuccessful(Level level);

        void onLevelRequestNoNextLevel();

        void onLevelRequestFailed(@Nullable Level level);
    }

    public interface WorldRequestListener {
        void onWorldRequestSuccessful();

        void onWorldRequestFailed();
    }

    /** A named class: Gson writes no fields of an anonymous one. */
    private static class LevelStatusRequest extends APIRequest {
        /**
         * Marked for Gson, so the new status is written out as the request's data.
         */
        @Expose private LevelStatus levelStatus;

        LevelStatusRequest(int levelId, LevelStatus levelStatus) {
            super(Request.Method.POST, "v3/singleplayer/levels/" + levelId);
            this.levelStatus = levelStatus;
        }
    }

    private static SinglePlayerWorldConfig world;
    private static Level nextLevel;
    private static Level lastLevelCompleted;
    private static String game;

    static SinglePlayerWorldConfig getWorld() {
        return world;
    }

    @Nullable
    public static Level getNextLevel() {
        return nextLevel;
    }

    @Nullable
    public static Level getLastLevelCompleted() {
        return lastLevelCompleted;
    }

    /** The saved turn of the level in progress, as bridge JSON, or null. */
    static String getSavedTurn() {
        return game;
    }

    public static void setSavedTurn(String savedTurn) {
        game = savedTurn;
    }

    /**
     * Fetches the world with no listener, only to refresh the cached copy.
     */
    public static void getWorldFromServer() {
        getWorldFromServer(null);
    }

    public static void getWorldFromServer(@Nullable final WorldRequestListener listener) {
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/singleplayer/world") { },
                new TypedAsyncHttpResponseHandler<SinglePlayerWorldConfig>(new TypeToken<APIResponse<SinglePlayerWorldConfig>>() { }) {
                    @Override
                    public void onSuccess(APIResponse<SinglePlayerWorldConfig> response) {
                        // The cached world is replaced by whatever data came back, null included.
                        world = response.getData();
                        if (listener != null) {
                            listener.onWorldRequestSuccessful();
                        }
                    }

                    @Override
                    public void onFailure(APIResponse<SinglePlayerWorldConfig> response) {
                        // An unsuccessful answer is handled like a transport error, so the
                        // listener gets the single failure callback.
                        onError(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (listener != null) {
                            listener.onWorldRequestFailed();
                        }
                    }
                });
    }

    public static void getNextLevelFromServer() {
        // Only success is handled here. nextLevel then takes the answer, null included, and
        // startSinglePlayerGame reads null as no level to play.
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/singleplayer/levels/next") { },
                new TypedAsyncHttpResponseHandler<Level>(new TypeToken<APIResponse<Level>>() { }) {
                    @Override
                    public void onSuccess(APIResponse<Level> response) {
                        nextLevel = response.getData();
                    }
                });
    }

    /**
     * Posts the level's new status; the answer is the level as stored. The next level is fetched
     * again afterwards.
     */
    public static void postLevelStatus(int levelId, final LevelStatus status, final LevelRequestListener listener) {
        APIAsyncClient.run(new LevelStatusRequest(levelId, status), new TypedAsyncHttpResponseHandler<Level>(new TypeToken<APIResponse<Level>>() { }) {
            @Override
            public void onSuccess(APIResponse<Level> response) {
                // A successful answer with no level means there is no next level; the next level
                // is still refetched.
                Level level = response.getData();
                if (level == null) {
                    getNextLevelFromServer();
                    listener.onLevelRequestNoNextLevel();
                    return;
                }
                // Only a Complete status records the returned level as the last one completed.
                if (status == LevelStatus.Complete) {
                    lastLevelCompleted = level;
                }
                // The refetch is started before the listener runs, but it is asynchronous, so
                // nextLevel may still hold the old level when the listener reads it.
                getNextLevelFromServer();
                listener.onLevelRequestSuccessful(level);
            }

            @Override
            public void onFailure(APIResponse<Level> response) {
                listener.onLevelRequestFailed(null);
            }

            @Override
            public void onError(Throwable error) {
                listener.onLevelRequestFailed(null);
            }
        });
    }
}

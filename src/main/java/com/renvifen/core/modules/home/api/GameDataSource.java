/*
 * getGames first hands any cached list to the listener, then fetches the games for the configured
 * API version and keeps the result as the next cache. deleteGame edits that same cache and may
 * send a DELETE. nudge posts a nudge. Both of those leave the reply to the default handler. The
 * one static list is the only state, shared by every caller.
 */
package com.renvifen.core.modules.home.api;

import android.app.Activity;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's game summaries from the server (v3 games, or v2 dice summaries for API 2), with
 * nudges and removal of finished games.
 */
public class GameDataSource {

    public interface OnGetGamesListener {
        void onGetGames(List<GenericGameSummary> games);

        void onCachedGames(List<GenericGameSummary> games);

        void onFailure();
    }

    public interface OnGetSuggestedUsersListener {
        void onSuggestedUsers(List<SuggestedUser> users);

        void onFailure();
    }

    /** The last list received, offered as the cached list by the next fetch. */
    private static List<GenericGameSummary> lastGames;

    private GameDataSource() {
    }

    public static void getGames(final OnGetGamesListener listener) {
        // The first call has no cache, so the listener gets only onGetGames or onFailure; later
        // calls get onCachedGames first, then one of those two.
        if (lastGames != null) {
            listener.onCachedGames(lastGames);
        }
        // Gson builds the element type that the token names; the list is read as summaries.
        @SuppressWarnings({"unchecked", "rawtypes"})
        TypeToken<APIResponse<List<GenericGameSummary>>> type = Config.API_VERSION > 2
                ? (TypeToken) new TypeToken<APIResponse<List<Game>>>() {}
                : (TypeToken) new TypeToken<APIResponse<List<DiceGameSummary>>>() {};
        // The path follows API_VERSION: for example, 3 gives v3/games read as Game, while 2 gives
        // v2/games read as DiceGameSummary.
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v" + Config.API_VERSION + "/games") {},
                new TypedAsyncHttpResponseHandler<List<GenericGameSummary>>(type) {
                    @Override
                    public void onSuccess(APIResponse<List<GenericGameSummary>> response) {
                        // A success with no data becomes an empty list, so listeners never get
                        // null, and that list becomes the cache.
                        List<GenericGameSummary> games = response.getData() == null
                                ? new ArrayList<GenericGameSummary>() : response.getData();
                        lastGames = games;
                        listener.onGetGames(games);
                    }

                    @Override
                    public void onFailure(APIResponse<List<GenericGameSummary>> response) {
                        // A server failure and a transport error below are reported alike, and the
                        // cached list is left as it was.
                        listener.onFailure();
                    }

                    @Override
                    public void onError(Throwable error) {
                        listener.onFailure();
                    }
                });
    }

    public static void nudge(GenericGameSummary game, Activity activity) {
        // The game's id goes into the path; the request sends no fields, and the reply goes to the
        // shared default handler.
        APIAsyncClient.run(new APIRequest(Request.Method.POST, "v3/games/" + game.getGameId() + "/nudge") {},
                DefaultHttpResponseHandler.INSTANCE);
    }

    /**
     * Drops the game from the cached list; with hideOnServer the server stops listing it too.
     */
    public static void deleteGame(GenericGameSummary game, boolean hideOnServer) {
        if (lastGames != null) {
            // Removes by equals from the list object that was also handed to listeners, so a
            // listener still holding it sees the game gone too.
            lastGames.remove(game);
        }
        if (hideOnServer) {
            APIAsyncClient.run(new APIRequest(Request.Method.DELETE, "v3/games/" + game.getGameId()) {},
                    DefaultHttpResponseHandler.INSTANCE);
        }
    }
}

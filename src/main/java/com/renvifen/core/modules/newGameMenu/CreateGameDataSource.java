/*
 * Starts a game in one of two ways and reports the result through a GameCreateListener. createGame
 * sends a GameCreateRequest and maps the asynchronous answer to onGameCreated with the returned
 * game id, or to onGameNotCreated with a reason. createPhantomGame builds the game record locally,
 * stores it under a fresh id and calls onGameCreated before it returns.
 */
package com.renvifen.core.modules.newGameMenu;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Preferences;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Creates games: on the server against a user, or locally against a phantom.
 */
public class CreateGameDataSource {
    /**
     * Receives the outcome of a create call: from the async handler on the server path, and
     * synchronously on the phantom path.
     */
    public interface GameCreateListener {
        void onGameCreated(@NotNull String gameId);

        void onGameNotCreated(GameNotCreatedReason reason);
    }

    /**
     * ServerError covers both a failure answer and a success answer without a game; NetworkError
     * is used only when the request itself errors.
     */
    public enum GameNotCreatedReason {
        ServerError,
        NetworkError
    }

    public static void createGame(long opponentUserId, boolean allowDuplicate, final GameCreateListener listener,
                                  Enums.StartContext startContext) {
        GameCreateRequest request = new GameCreateRequest(opponentUserId, startContext);
        request.setAllowDuplicate(allowDuplicate);
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() { }) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                // A success answer with no data or no game still counts as ServerError, so
                // onGameCreated is not reached with a missing game.
                if (response.getData() != null && response.getData().getGame() != null) {
                    listener.onGameCreated(response.getData().getGame().getGameId());
                } else {
                    listener.onGameNotCreated(GameNotCreatedReason.ServerError);
                }
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                listener.onGameNotCreated(GameNotCreatedReason.ServerError);
            }

            @Override
            public void onError(Throwable error) {
                listener.onGameNotCreated(GameNotCreatedReason.NetworkError);
            }
        });
    }

    /**
     * Stores a new local game whose first turn is this user's; it goes to the server when that
     * turn ends.
     */
    public static void createPhantomGame(Enums.StartContext startContext, String phantomUserId, PhantomUserType type,
                                         GameCreateListener listener) {
        // A random UUID stands in for a server id; the same string is both the storage key and the
        // id given to the listener.
        String gameId = UUID.randomUUID().toString();
        long me = Preferences.getInstance().getUserId();
        JsonObject game = new JsonObject();
        game.addProperty("GameId", gameId);
        game.addProperty("Status", 3);
        game.addProperty("CurrentTurn", 1);
        game.addProperty("CurrentPlayerId", me);
        // Players holds this user and 0 for the phantom seat, e.g. [42, 0] for user 42;
        // CurrentPlayerId is this user, so the first turn is theirs.
        game.add("Players", JsonParser.getDeserializingInstance().toJsonTree(new long[]{me, 0}));
        game.add("StartContext", JsonParser.getDeserializingInstance().toJsonTree(startContext));
        game.add("Users", new JsonObject());
        game.addProperty("PhantomUserType", type.name());
        game.addProperty("PhantomUserId", phantomUserId);
        JsonObject data = new JsonObject();
        data.add("Game", game);
        // The tree goes through the same deserializing Gson instance as server answers, so the
        // stored object is a GameGetResponse; the listener is told only after the put.
        Application.getStorage().put(gameId, JsonParser.getDeserializingInstance().fromJson(data, GameGetResponse.class));
        listener.onGameCreated(gameId);
    }
}

/*
 * Sends a locally played phantom game to the server in two chained calls. First a
 * GameCreateRequest carries the turn's game id and the phantom's type and id. Then, only if that
 * succeeds, the turn itself is posted. A shared handler turns a failure or error of either call
 * into the listener's onFailure, so the listener hears one outcome per chain. The constructor and
 * destroy keep no state.
 */
package com.renvifen.core.modules.phantom;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * A game against a phantom is played locally until its first turn ends; then it is created on
 * the server under its local id, with the phantom's id and type, and the turn is posted.
 */
public class PhantomController {
    public interface CreatePhantomGameRequestListener {
        void onSuccess();

        void onFailure();
    }

    public PhantomController(BaseActivity activity) {
    }

    public void destroy() {
    }

    public void postPhantomGameEndOfFirstTurn(final TurnCreateRequest turn, Enums.StartContext startContext,
                                              PhantomUserType type, String phantomUserId,
                                              final CreatePhantomGameRequestListener listener) {
        // No real opponent user id is given; setPhantom supplies the game id, the phantom type and
        // the phantom id.
        GameCreateRequest create = new GameCreateRequest(0, startContext);
        create.setPhantom(turn.getGameId(), type, phantomUserId);
        APIAsyncClient.run(create, handler(new Runnable() {
            @Override
            public void run() {
                // The turn is posted only after the create succeeds, because it belongs to the
                // game the create has just made on the server.
                APIAsyncClient.run(turn, handler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                }, listener));
            }
        }, listener));
    }

    /**
     * Both calls use this handler. The body is typed as GameGetResponse but never read. Success
     * runs the next step, and a failure response or a thrown error goes to the listener.
     */
    private static TypedAsyncHttpResponseHandler<GameGetResponse> handler(final Runnable onSuccess,
                                                                          final CreatePhantomGameRequestListener listener) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() { }) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                onSuccess.run();
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure();
            }
        };
    }
}

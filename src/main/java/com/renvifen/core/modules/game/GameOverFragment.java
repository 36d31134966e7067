/*
 * Shows a finished game picked by a launch intent. onNewIntent checks the action, fetches the game
 * by its id from the server and, once the answer arrives, show() builds a game-list row and
 * enables Rematch. The game field links these steps: it stops a refetch for the same id and gives
 * Rematch the opponent to challenge. Get more opens the currency store, and Close acts like the
 * back key.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.home.gamelist.GameListEntryView;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.newGameMenu.api.v3.GameGetRequest;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;

/**
 * The end of the game named by the "game.id" extra: the opponent and the result as the game list
 * words it, with Rematch, Get more and Close.
 */
public class GameOverFragment extends LaunchIntentFragment {
    private ViewGroup gameView;
    private View rematch;
    private Game game;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_over_fragment, container, false);
        gameView = (ViewGroup) view.findViewById(R.id.gameOverGame);
        rematch = view.findViewById(R.id.gameOverRematch);
        // Stays off until show() has stored the game, because the click handler reads the game's
        // opponent id.
        rematch.setEnabled(false);
        rematch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.GAME_gameover_rematch_click);
                showSpinner();
                // The opponent is found from the signed-in user's id, and OpenCreatedGame opens
                // the new game with the rematch start context.
                CreateGameDataSource.createGame(game.getOpponentUserId(prefs.getUserId()), true,
                        new NewGameMenuFragment.OpenCreatedGame(GameOverFragment.this), Enums.StartContext.PostGameRematch);
            }
        });
        view.findViewById(R.id.gameOverGetMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.GAME_gameover_getmore);
                startActivity(Intents.CURRENCY_STORE.toIntent(), true);
            }
        });
        view.findViewById(R.id.gameOverClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents for any other action leave the screen as it is.
        if (!Intents.isTargetAction(intent, "gameOver.VIEW")) {
            return;
        }
        final String gameId = intent.getStringExtra("game.id");
        // The same game is already shown, so there is no second request.
        if (game != null && game.getGameId().equals(gameId)) {
            return;
        }
        // The anonymous TypeToken keeps the generic type APIResponse<GameGetResponse> at run time,
        // so the reply can be parsed into it.
        APIAsyncClient.run(new GameGetRequest(gameId), new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() { }) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                // The answer can come after the fragment has left its activity. show() needs
                // getActivity() for the inflater, so it is skipped then.
                if (getActivity() != null) {
                    show(response.getData().getGame());
                }
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                // The server answered with a failure, so a short toast shows and the screen keeps
                // what it had.
                SafeToast.showShort(R.string.error_loading_game);
            }

            @Override
            public void onError(Throwable error) {
                // No answer came back, for example because of a network error, so a different
                // toast shows.
                SafeToast.showShort(R.string.having_some_network_issues_);
            }
        });
    }

    /** The game list's row for the game, without its actions. */
    private void show(Game shown) {
        // Stored first, so the Rematch handler and the same-id check in onNewIntent see this game.
        game = shown;
        Application.getAnalytics().log(Analytics.GAME_gameover);
        // Clears any earlier row, so a later game replaces the old row instead of being added next
        // to it.
        gameView.removeAllViews();
        GameListEntryView entry = (GameListEntryView) LayoutInflater.from(getActivity()).inflate(R.layout.home_gamelist_game, gameView, false);
        entry.setGame(game);
        // With its click listeners removed and its action buttons hidden, the row only displays
        // the game.
        entry.findViewById(R.id.gameClickable).setOnClickListener(null);
        entry.findViewById(R.id.gameClickable).setOnLongClickListener(null);
        entry.findViewById(R.id.actionButtonContainer).setVisibility(View.GONE);
        gameView.addView(entry);
        // Rematch can be used only from this point on.
        rematch.setEnabled(true);
    }
}

/*
 * Builds the new-game menu and wires each button to its action. Random, friend and single-player
 * presses hand their action as a Runnable to FlowManager.execute with that button's flow point,
 * while the user-name and tournament buttons act directly. The random path asks the server for an
 * opponent, then passes the id to CreateGameDataSource.createGame. OpenCreatedGame then hides the
 * spinner and either opens the game screen or shows a network toast.
 */
package com.renvifen.core.modules.newGameMenu;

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
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.api.v3.RandomOpponentGetRequest;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;

import org.jetbrains.annotations.NotNull;

/**
 * The new-game menu: a random opponent, a friend, a user by name, single player (when enabled)
 * and the tournament. Each button runs its flow point, if any, before its action.
 */
public class NewGameMenuFragment extends BaseFragment {

    /** Opens the created game; used by every screen here that creates one. */
    public static class OpenCreatedGame implements CreateGameDataSource.GameCreateListener {
        /**
         * The fragment whose spinner is hidden and which starts the game screen; holding it lets
         * the same listener serve this menu and the user search.
         */
        private final BaseFragment fragment;

        public OpenCreatedGame(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGameCreated(@NotNull String gameId) {
            // The callers here show a spinner before creating a game, so both outcomes hide it
            // first.
            fragment.hideSpinner();
            Intents.Builder game = new Intents.Builder("game.VIEW");
            game.add("game.id", gameId);
            fragment.startActivity(game.toIntent(), true);
        }

        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            fragment.hideSpinner();
            // Both reasons give the same toast; the reason is not looked at.
            SafeToast.showShort(R.string.having_some_network_issues_);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_game_menu_fragment, container, false);
        view.findViewById(R.id.newGameRandom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.NEW_random);
                // startRandomGame is not called here but wrapped in a Runnable for the flow point.
                FlowManager.execute(Flow.InjectionPoint.NewGameMenuFragmentOnRandomButtonPressed, new Runnable() {
                    @Override
                    public void run() {
                        startRandomGame();
                    }
                }, getActivity());
            }
        });
        view.findViewById(R.id.newGameFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.NEW_rematch_click);
                // open() builds the rematch intent now, but the activity is started only when the
                // Runnable runs.
                FlowManager.execute(Flow.InjectionPoint.NewGameMenuFragmentOnFriendButtonPressed,
                        open(new Intents.Builder("rematch.VIEW").toIntent()), getActivity());
            }
        });
        view.findViewById(R.id.newGameUsername).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.NEW_username_clicked);
                startActivity(new Intents.Builder("searchUser.VIEW").toIntent(), true);
            }
        });
        View singlePlayer = view.findViewById(R.id.newGameSinglePlayer);
        // Visibility comes from a boolean resource; the click listener is set even when the button
        // is hidden.
        singlePlayer.setVisibility(getResources().getBoolean(R.bool.singleplayer_enabled) ? View.VISIBLE : View.GONE);
        singlePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                // Opens the same game screen as a created game, but flagged single player and
                // without a game id.
                gameIntent.add("game.isSinglePlayer", true);
                FlowManager.execute(Flow.InjectionPoint.NewGameMenuFragmentOnSinglePlayerButtonPressed,
                        open(gameIntent.toIntent()), getActivity());
            }
        });
        View tournament = view.findViewById(R.id.newGameTournament);
        tournament.setVisibility(getResources().getBoolean(R.bool.tournaments_enabled) ? View.VISIBLE : View.GONE);
        tournament.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.NEW_tournament);
                // enterTournament takes a BaseActivity, so the hosting activity must be one;
                // NewGameMenuActivity extends it.
                TournamentController.getInstance().enterTournament((BaseActivity) getActivity(), Enums.StartContext.TournamentNewGameMenu);
            }
        });
        return view;
    }

    /**
     * Returns a Runnable that starts the given intent through this fragment's
     * startActivity(intent, true).
     */
    private Runnable open(final Intent intent) {
        return new Runnable() {
            @Override
            public void run() {
                startActivity(intent, true);
            }
        };
    }

    /** Asks the server for an opponent, then creates the game with them. */
    private void startRandomGame() {
        // The spinner stays up across both requests and is hidden by OpenCreatedGame, whether or
        // not a game opens.
        showSpinner();
        APIAsyncClient.run(new RandomOpponentGetRequest(), new TypedAsyncHttpResponseHandler<User>(new TypeToken<APIResponse<User>>() { }) {
            @Override
            public void onSuccess(APIResponse<User> response) {
                // Uses the opponent id from the answer's data, with allowDuplicate false and the
                // Random start context.
                CreateGameDataSource.createGame(response.getData().getUserId(), false, new OpenCreatedGame(NewGameMenuFragment.this),
                        Enums.StartContext.Random);
            }

            @Override
            public void onFailure(APIResponse<User> response) {
                // Failures of the opponent lookup reuse OpenCreatedGame's failure path, so the
                // spinner hides and the toast shows just as when creation fails.
                new OpenCreatedGame(NewGameMenuFragment.this).onGameNotCreated(CreateGameDataSource.GameNotCreatedReason.ServerError);
            }

            @Override
            public void onError(Throwable error) {
                new OpenCreatedGame(NewGameMenuFragment.this).onGameNotCreated(CreateGameDataSource.GameNotCreatedReason.NetworkError);
            }
        });
    }
}

/*
 * Holds the one dice game on screen and keeps it in step with the server and with local storage.
 * Load, rematch, turn, forfeit and decline requests go out through APIAsyncClient. Their responses
 * land in one of two handlers, which normalize the returned game in gameFromResponse. setGame then
 * merges that game with any stored copy in checkCache and tells listeners through the inherited
 * GameController callbacks. The turn handler also saves the game and refreshes the game list.
 * Tournament ad turns come from a comma-separated setting and are matched against player 1's turn
 * count.
 */
package com.renvifen.core.modules.game;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.chat.ChatRoom;
import com.renvifen.core.modules.game.api.v2.TurnCreateRequest;
import com.renvifen.core.modules.game.api.v2.V2GameGetRequest;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.home.gamelist.GameListManager;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.modules.newGameMenu.api.v2.Message;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class V2GameController extends GameController {

    private static final String TAG = V2GameController.class.getCanonicalName();

    /**
     * Current game, null until a load or setGame. rematch, playTurn, forfeit, decline,
     * deleteSummary and isAdTurn dereference it without a check, so a game must be set before they
     * are called.
     */
    private DiceGame game;

    private static V2GameController instance;

    /**
     * Creates the shared instance on first call. Fragments register their load listeners on this
     * one object, so every screen sees the same game.
     */
    public static V2GameController getInstance() {
        if (instance == null) {
            instance = new V2GameController();
        }
        return instance;
    }

    @Override
    @Nullable
    public GenericGameSummary getGameSummary() {
        return this.game;
    }

    @Override
    public void loadGameById(String id) {
        V2GameGetRequest request = new V2GameGetRequest(id);
        // The response goes to loadGameHandler, which on success calls setGame and through it
        // onGameLoaded.
        APIAsyncClient.run(request.toAPIRequest(), loadGameHandler);
    }

    /**
     * Starts a new game with the set opponent.
     */
    public void rematch() {
        V2GameCreateRequest gameCreateRequest = new V2GameCreateRequest();
        gameCreateRequest.setAllowDuplicate(true);
        // If player 1 is the signed-in user, the opponent is player 2, otherwise player 1. For
        // example, with user id 7, player 1 id 7 and player 2 id 9, the opponent id is 9.
        long opponentUserId = (game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer2() : game.getPlayer1()).getUserId();
        gameCreateRequest.setOpponentUserId(opponentUserId);
        // The new game comes back through loadGameHandler, the same as a plain load, so listeners
        // get onGameLoaded rather than onTurnPosted.
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), loadGameHandler);
    }

    /**
     * Posts a {@code TurnCreateRequest} for the current game.
     * @param diceState The state of the turn that was just played.
     */
    public void playTurn(DiceState diceState) {
        TurnCreateRequest request = new TurnCreateRequest(game, diceState);
        APIAsyncClient.run(request.toAPIRequest(), newTurnHandler);
        // The stored DiceGameSummary for this game is removed as soon as the request is sent,
        // without waiting for the response.
        deleteSummary();
    }

    public void forfeit(long clientStateVersion) {
        // A forfeit carries no dice state but does carry the client's state version. decline below
        // sends neither.
        TurnCreateRequest request = new TurnCreateRequest(game, null);
        request.setResigned(true);
        request.setStateVersion(clientStateVersion);
        APIAsyncClient.run(request.toAPIRequest(), newTurnHandler);
    }

    public void decline() {
        TurnCreateRequest request = new TurnCreateRequest(game, null);
        request.setDeclined(true);
        APIAsyncClient.run(request.toAPIRequest(), newTurnHandler);
    }

    /**
     * Does nothing when no game is set.
     */
    public void setVersion(long version) {
        if (game != null) {
            game.setVersion(version);
        }
    }

    @Nullable
    private DiceGame gameFromResponse(APIResponse<V2GameGetResponse> response) {
        DiceGame game = null;
        if(response != null && response.getData() != null) {
            game = response.getData().getGame();
            game.setBonusRollCount(response.getData().getBonusRollCount());
            if (game.isTournament()) {
                game.setProjectedScore(response.getData().getProjectedScore());
                game.setProjectedScoreText(response.getData().getPrompt());
            }

            //Reset states
            DiceState activePlayerState = game.getActivePlayer().getState();
            if (activePlayerState != null) {
                activePlayerState.setNeedsToPlay(false);
                activePlayerState.setMove(0);
                activePlayerState.setStateVersion(0L);
                // A new zeroed array of five entries replaces any partial turn.
                activePlayerState.setCurrentTurn(new int[5]);
                activePlayerState.getRolls().clear();
            }
            DiceState inactivePlayerState = game.getInactivePlayer().getState();
            if (inactivePlayerState != null) {
                inactivePlayerState.setNeedsToPlay(false);
            }
        }
        return game;
    }

    private TypedAsyncHttpResponseHandler<V2GameGetResponse> loadGameHandler =
            new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
                    new TypeToken<APIResponse<V2GameGetResponse>>(){}) {

        @Override
        public void onSuccess(APIResponse<V2GameGetResponse> result) {
            // A response without data and one that yields no game both go to onFailure, which
            // reports an API_ERROR carrying the response's error.
            if (result.getData() == null) {
                onFailure(result);
                return;
            }
            DiceGame game = gameFromResponse(result);
            if (game == null) {
                onFailure(result);
                return;
            }
            // setGame runs before the chat messages are delivered, so listeners see the game
            // first.
            setGame(game);
            ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

            for (Message m: result.getData().getMessages()) {
                messages.add(m.build());
            }
            // The room is keyed by the opponent and game id of the response's game, not of the
            // merged game that setGame stores.
            ChatRoom room = ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentId(),game.getGameId());
            room.onMessagesLoaded(messages);
        }

        @Override
        public void onFailure(APIResponse<V2GameGetResponse> result) {
            onFailedToLoad(new FailureReason(FailureReason.FailureType.API_ERROR, result.getError()));
        }

        @Override
        public void onError(Throwable error) {
            onFailedToLoad(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
        }

    };

    private TypedAsyncHttpResponseHandler<V2GameGetResponse> newTurnHandler =
            new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
                    new TypeToken<APIResponse<V2GameGetResponse>>(){}) {

                @Override
                public void onSuccess(APIResponse<V2GameGetResponse> result) {
                    // Turn responses use the same normalization as loads.
                    DiceGame g = gameFromResponse(result);
                    if (g == null) {
                        onFailedToLoad(new FailureReason(FailureReason.FailureType.API_ERROR, result.getError()));
                        return;
                    }
                    // save runs before setGame, so the game-over check in save compares against
                    // the copy stored before this turn.
                    save(g);
                    setGame(g);
                    onTurnPosted();
                    GameListManager.getInstance().update();
                }

                @Override
                public void onFailure(APIResponse<V2GameGetResponse> result) {
                    // A failure with no error object is reported as OTHER.
                    if (result == null || result.getError() == null) {
                        FailureReason reason = new FailureReason(FailureReason.FailureType.OTHER, null);
                        onFailedToLoad(reason);
                    } else if (result.getError().getHttpCode() == 409 || result.getError().getCode() == 666) {
                        SafeToast.showShort(R.string.game_state_out_of_sync_updating_from_server);
                        DiceGame g = gameFromResponse(result);
                        save(g);
                        setGame(g);
                        GameListManager.getInstance().update();
                    } else {
                        APIError error = result.getError();
                        onFailedToLoad(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                    }
                }

                @Override
                public void onError(Throwable error) {
                    onFailedToLoad(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
                    // The failure is reported to listeners before the base class handles the
                    // throwable.
                    super.onError(error);
                }

            };

    /**
     * Looks in the storage and returns a version of the result that is more up to date. If the
     * local version is more up to date it is returned. The other possibility is the newly loaded
     * result is returned.
     * @param newlyLoaded Newly loaded result object. This object is compared to what is in the
     *                    in the storage to see which version of the result is most up to date.
     * @return the most up to date version of the game
     */
    private DiceGame checkCache(DiceGame newlyLoaded) {
        // Local games are returned unchanged. For a server game with no stored copy, the new game
        // is used and an interstitial may be precached. If the stored version is at least the
        // loaded one, the stored game wins outright. Otherwise the loaded game is kept, but it
        // keeps the stored accepted flag, used-bonus-roll flag and any player whose stored state
        // version is at least the loaded one. For example, with stored version 4 and loaded
        // version 5, a stored player 1 state version of 3 against a loaded 2 keeps the stored
        // player 1.
        DiceGame game = newlyLoaded;
        if (!game.isLocal()) {
            int currentTurn = 0;
            if (newlyLoaded.getPlayer1().getState() != null) {
                currentTurn = newlyLoaded.getPlayer1().getState().getTurnCount();
            }

            DiceGame cachedGame = Application.getStorage().get(newlyLoaded.getGameId(), DiceGame.class);
            if (cachedGame == null) {
                // Passing true checks the next turn, the one about to be played after this load.
                if (AdController.adsEnabled() && newlyLoaded.isTournament() && isTournamentAdTurn(currentTurn, true)) {
                    AdManager.latePrecacheInterstitialAd();
                }
            } else {
                if (cachedGame.getVersion() >= newlyLoaded.getVersion()) {
                    game = cachedGame;
                } else {
                    if (cachedGame.isGameAccepted()) {
                        newlyLoaded.setGameAccepted(true);
                    }
                    if (cachedGame.getPlayer1().getStateVersion() >= newlyLoaded.getPlayer1().getStateVersion()) {
                        DicePlayer cachePlayer = cachedGame.getPlayer1();
                        DiceState state = cachePlayer.getState();
                        // A finished turn that no longer needs play has its roll set cleared and
                        // the dice index reset to 0. Otherwise the stored dice index carries over.
                        if (state != null && state.isTurnOver() && !state.isNeedsToPlay()) {
                            state.clearDieRollSet();
                            newlyLoaded.setRolledDiceIndex(0);
                        }
                        else {
                            newlyLoaded.setRolledDiceIndex(cachedGame.getRolledDiceIndex());
                        }
                        cachePlayer.setState(state);
                        // The stored player keeps its state but takes the server's rolled dice.
                        cachePlayer.setRolledDice(newlyLoaded.getPlayer1().getRolledDice());
                        game.setPlayer1(cachePlayer);
                    }
                    // The player 2 branch runs after the player 1 branch, so when both run, its
                    // rolled-dice index choice is the one that stays.
                    if (cachedGame.getPlayer2().getStateVersion() >= newlyLoaded.getPlayer2().getStateVersion()) {
                        DicePlayer cachePlayer = cachedGame.getPlayer2();
                        DiceState state = cachePlayer.getState();
                        if (state != null && state.isTurnOver() && !state.isNeedsToPlay()) {
                            state.clearDieRollSet();
                            newlyLoaded.setRolledDiceIndex(0);
                        }
                        else {
                            newlyLoaded.setRolledDiceIndex(cachedGame.getRolledDiceIndex());
                        }
                        cachePlayer.setState(state);
                        cachePlayer.setRolledDice(newlyLoaded.getPlayer2().getRolledDice());
                        game.setPlayer2(cachePlayer);
                    }
                    if (cachedGame.isUsedBonusRoll()) {
                        game.setUsedBonusRoll(true);
                    }
                }

                // Logs game over only on the first load that brings a game-over date, and not for
                // rejected games.
                if (game.getGameOverDate() != null && cachedGame.getGameOverDate() == null && newlyLoaded.getStatus() != GenericGameSummary.REJECTED) {
                    Application.getAnalytics().log(Analytics.GAME_gameover);
                    LimitedEvent.occur("GAME_COMPLETED");
                }

                // The bonus roll count always comes from the server, even when the stored game
                // won.
                game.setBonusRollCount(newlyLoaded.getBonusRollCount());

                currentTurn = 0;
                // The turn is read again from the merged game, because the stored player may have
                // replaced the loaded one.
                if (game.getPlayer1().getState() != null) {
                    currentTurn = game.getPlayer1().getState().getTurnCount();
                }
                if (AdController.adsEnabled() && newlyLoaded.isTournament() && isTournamentAdTurn(currentTurn, true)) {
                    AdManager.latePrecacheInterstitialAd();
                }
                
            }
        }
        return game;
    }

    /**
     * Returns true if this is a turn that should show an ad.
     * @return true if this is a turn that should show an ad, otherwise false.
     */
    public boolean isAdTurn() {
        // Uses player 1's turn count as is, without the load offset.
        return AdController.adsEnabled() && game.getPlayer1() != null && game.getPlayer1().getState() != null && isTournamentAdTurn(game.getPlayer1().getState().getTurnCount(), false);
    }

    /**
     * Returns whether an ad should be show on the given turn number. For use with tournaments.
     * @param currentTurn The turn to show the ad on.
     * @param isGameLoad  Whether this turn is comming directly from a game load
     * @return            True if you should show an Ad
     */
    public static boolean isTournamentAdTurn(int currentTurn, boolean isGameLoad) {
        // On a game load the turn about to be played is checked, so the count is raised by one.
        // With the setting "3,6", turn 6 matches, and so does a loaded game at turn 5.
        if(isGameLoad) {
            currentTurn++;
        }
        String adTurns = Settings.getMutableString(R.string.tournament_turns_to_show_ads);
        String[] turns = adTurns.split(",");
        for (String turn : turns) {
            // Each entry must be a plain integer, because Integer.valueOf throws
            // NumberFormatException on blanks or spaces.
            Integer t = Integer.valueOf(turn);
            if (t == currentTurn) {
                return true;
            }
        }
        return false;
    }

    public void save(DiceGame game) {
        // A local game is marked random and looked up by getId. It is written, under the stored
        // game id, only if a stored copy already exists.
        if (game.isLocal()) {
            game.setRandom(true);
            DiceGame cachedGame = Application.getStorage().get(game.getId(), DiceGame.class);
            if (cachedGame != null) {
                game.setGameId(cachedGame.getGameId());
                Application.getStorage().put(game.getGameId(), game);
            }
        } else {
            DiceGame cachedGame = Application.getStorage().get(game.getGameId(), DiceGame.class);
            if (cachedGame != null) {
                // Regular game over struff.
                if (cachedGame.getGameOverDate() == null && game.getGameOverDate() != null  && game.getStatus() != GenericGameSummary.REJECTED) {
                    Application.getAnalytics().log(Analytics.GAME_gameover);
                    LimitedEvent.occur("GAME_COMPLETED");

                    if (game.isTournament()) {
                        TournamentDto tournamentDto = TournamentController.getInstance().getCurrentTournament();
                        // The user's side is the player whose id matches the signed-in user,
                        // defaulting to player 2.
                        DicePlayer user = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
                        DiceGame.GamePlayers p;
                        if (game.getPlayer1().getUserId() == Preferences.getInstance().getUserId()) {
                            p = DiceGame.GamePlayers.PLAYER1;
                        } else {
                            p = DiceGame.GamePlayers.PLAYER2;
                        }
                        Params params = new Params()
                                .put("5_of_a_kind", game.getNumberOf5ofaKind(p))
                                .put("total_score", user.getScore());
                        // Tournament id and type are added only when a current tournament is
                        // known.
                        if (tournamentDto != null) {
                            params.put("tournament_id", tournamentDto.getId())
                                    .put("type", tournamentDto.getType().getValue());
                        }
                        Application.getAnalytics().log(Analytics.MIXPANEL_TournamentGameEnd, params);
                    }
                }
                // The old entry is deleted before the new game is put under its game id.
                Application.getStorage().delete(cachedGame.getGameId(), DiceGame.class);
            }

            Application.getStorage().put(game.getGameId(), game);
        }
    }

    private void deleteSummary() {
        // Needs a current game.
        Application.getStorage().delete(game.getGameId(), DiceGameSummary.class);
    }

    public DiceGame getGame() {
        return game;
    }

    public void setGame(DiceGame game) {
        // Every game set here is merged with storage before listeners hear onGameLoaded. Local
        // games pass through unchanged.
        this.game = checkCache(game);
        onGameLoaded();
    }

    public void reload(){
        // Only server games can be reloaded. A local game has no server copy.
        if (game != null && !game.isLocal()) {
            loadGameById(game.getGameId());
        }
    }

    public void save() {
        if (game != null) {
            save(game);
        }
    }

}

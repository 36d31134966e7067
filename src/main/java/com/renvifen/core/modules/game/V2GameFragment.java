/*
 * Abstract game screen shared by the concrete dice game fragments. Incoming intents and new-turn
 * pushes lead either to a server load through V2GameController or to a local load from storage.
 * Controller callbacks arrive through one LoadGameListener: a loaded game goes to the subclass's
 * load, a posted turn runs the promo, scratcher and interstitial decisions, and a failure shows a
 * toast. When the inventory changes, the game is reloaded if the bonus roll count no longer
 * matches.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;

import timber.log.Timber;

/**
 * Base game screen. The controller listener is registered, and the event bus joined, in
 * onViewCreated; both are left in onDestroyView.
 */
public abstract class V2GameFragment extends BaseFragment {

    private static final String TAG = V2GameFragment.class.getCanonicalName();
    /**
     * Matched against the game id of NEW_TURN pushes.
     */
    protected String gameId;
    protected boolean isTournament = false;
    protected boolean isLocal = false;

    public abstract void load(DiceGame diceGame);
    public abstract DiceGame playLocalTurn(DiceGame g, DiceState r);
    public abstract void setProjectedScore(int score, String message);
    public abstract void promptForfeit();
    public abstract void promptRematch();
    public abstract void createLocalGame();
    /**
     * This must return the instance of the v2GameFragment.
     */
    public abstract V2GameFragment getInstance();


    @Override
    public void onResume() {
        super.onResume();
        NotificationController.clearNotifications(1);
    }

    @Override
    public void onAction(String action, Bundle extras) {
        // A new-turn push reloads only the game on screen. Other actions go to the base class. The
        // extras must not be null.
        if ("com.renvifen.core.push.NEW_TURN".equals(action)) {
            if (extras.containsKey("game.id") && extras.getString("game.id").equals(gameId)) {
                loadGameById(gameId);
            }
        }
        else {
            super.onAction(action, extras);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForEvents();
        // Registering here pairs with unregistering in onDestroyView, so the shared controller
        // does not keep calling back a destroyed view.
        V2GameController.getInstance().registerLoadGameListener(loadGameListener);
    }

    /**
     * Loads a game by id. If this game is to be played locally then the progress wheel will not show up.
     *
     * @param intent The intent carrying the id of the game to load
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (Intents.isTargetAction(intent, "game.VIEW")) {
            String newId = intent.getStringExtra("game.id");
            // An explicit isLocal flag wins. Otherwise an id that parses as a base-10 long, such
            // as "12345", is a server game, and any other id, such as "abc", is looked up locally.
            // A null id without the flag does nothing.
            if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)){
                loadLocalGameById(newId);
            }
            else if (newId != null) {
                try {
                    Long.parseLong(newId, 10);
                    loadGameById(newId);
                } catch (NumberFormatException e) {
                    loadLocalGameById(newId);
                }
            }
        }
    }

    private void loadLocalGameById(String gameId) {
        // When a stored game is found it is set on the controller and loaded directly, with no
        // spinner. When none is found, an error toast is shown, and the activity is finished
        // except on large tablets.
        DiceGame game = Application.getStorage().get(gameId, DiceGame.class);
        if (game != null) {
            V2GameController.getInstance().setGame(game);
            load(game);
        } else {
            Toast.makeText(getActivity(), R.string.error_loading_game, Toast.LENGTH_LONG).show();
            if (!Config.isLargeTablet() && getActivity() != null){
                getActivity().finish();
            }
        }
    }

    private void loadGameById(String gameId) {
        // The spinner is hidden again by whichever listener callback answers the load.
        showSpinner(R.string.loadingspinner);
        V2GameController.getInstance().loadGameById(gameId);
        AdManager.loadInterstitialAd();
    }

    /**
     * Handles loading a new PVP or Single Player game based on the needs of the active result.
     * @param game the game to rematch
     */
    protected void rematch(DiceGame game) {
        // Does nothing for a null game.
        if (game != null) {
            if (game.isLocal()) {
                // result is single player game, need to make a local instance.
                createLocalGame();
            } else {
                V2GameController.getInstance().rematch();
            }
        }
    }

    private GameController.LoadGameListener loadGameListener = new GameController.LoadGameListener() {

        @Override
        public void onGameLoaded() {
            hideSpinner();
            DiceGame diceGame = V2GameController.getInstance().getGame();
            if (diceGame != null) {
                load(diceGame);
            }
        }

        @Override
        public void onTurnPosted() {
            hideSpinner();
            final DiceGame game = V2GameController.getInstance().getGame();

            // The promo runs first, and if it ran, both ad paths are skipped.
            boolean didPromoRun = PromoController.onTurnEnd(getActivity());
            final boolean isAdTurn = V2GameController.getInstance().isAdTurn();
            final boolean isTournament = game.isTournament();
            // A tournament counts as free when the price paid is 0.
            final boolean isFree = game.isTournament() && game.getTournamentPricePaid() == 0;
            boolean showScratcher = ScratcherManager.getInstance().shouldShowScratcher();
            // The scratcher is offered only for finished non-tournament games. The ad decision
            // waits until the scratcher is gone, or runs at once if there is no activity.
            if (showScratcher && game.isGameOver() && !game.isTournament()) {
                try {
                    String source = game.isTournament() ? "Tournament" : "PVP";
                    ScratcherManager.getInstance().fetchAndShow(getCheckedActivity(), getCheckedActivity().getPurchasingManager(), source, new ScratcherManager.ScratcherGoneListener() {
                        @Override
                        public void onScratcherGone(boolean scratchersShown) {
                            showAdIfShould(didPromoRun, isTournament, isAdTurn, isFree, game);
                        }
                    });
                } catch (FragmentException e) {
                    Timber.e("ERROR");
                    showAdIfShould(didPromoRun, isTournament, isAdTurn, isFree, game);
                }
            }
            else {
                showAdIfShould(didPromoRun, isTournament, isAdTurn, isFree, game);
            }
        }

        // A non-tournament game shows an interstitial whenever no promo ran. A tournament game
        // needs no promo, an ad turn and a free entry. For example, a paid tournament never shows
        // one here.
        public void showAdIfShould(boolean didPromoRun, boolean isTournament, boolean isAdTurn, boolean isFree, DiceGame game) {
            if (!didPromoRun && !isTournament) {
                AdManager.showInterstitialAd();
            } else if (!didPromoRun && isTournament && isAdTurn && isFree) {
                //Tournament: Show on defined tournament turns, but only if the promo didn't run.
                if (game.isTournament()) {
                    Application.getAnalytics().log(Analytics.ADS_Tournament_Used);
                }
                AdManager.showInterstitialAd();
            }
        }

        @Override
        public void onFailedToLoad(FailureReason reason) {
            hideSpinner();
            // API error code 25009 shows the tournament-expired toast and opens the tournament
            // info screen.
            if (reason.failureType == FailureReason.FailureType.API_ERROR && reason.apiError != null && reason.apiError.getCode() == 25009) {
                SafeToast.show(R.string.tournament_expired, Toast.LENGTH_SHORT);
                Intent intent = new Intents.Builder("tournamentInfo.VIEW").toIntent();
                try {
                    getCheckedActivity().startActivity(intent);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            } else if(reason.apiError != null && reason.apiError.getMessage() != null){
                SafeToast.show(Application.getContext().getString(R.string.an_error_occurred_with_code, reason.apiError.getCode()), Toast.LENGTH_SHORT);
            } else {
                error();
            }
        }
    };


    public GameController.LoadGameListener getLoadGameListener() {
        return loadGameListener;
    }

    /**
     * Call before onViewCreated, so the replacement is the listener that gets registered and
     * later unregistered.
     */
    public void setLoadGameListener(GameController.LoadGameListener loadGameListener) {
        this.loadGameListener = loadGameListener;
    }

    private void error() {
        SafeToast.show(R.string.having_some_network_issues_, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        V2GameController.getInstance().unregisterLoadGameListener(loadGameListener);
        super.onDestroyView();
    }

    public boolean isTournament() {
        return isTournament;
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @SuppressWarnings("unused")
    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryChangeEvent e) {
        // Compares the inventory's bonus rolls with the game's bonus count minus the device
        // player's in-game count. For example, a game count of 5 with 2 in game gives 3. An
        // inventory of 3 leaves the game alone, while 4 reloads it.
        int inventoryCount = InventoryManager.getInstance().getQuantity(CommodityKey.BonusRolls);
        DiceGame game = V2GameController.getInstance().getGame();
        if (game != null) {
            int gameCount = game.getBonusRollCount() - game.getDevicePlayer().getGameBonusRollCount();
            if (inventoryCount != gameCount) {
                V2GameController.getInstance().reload();
            }
        }
    }

}

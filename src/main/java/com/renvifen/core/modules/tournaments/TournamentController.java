/*
 * Keeps one shared in-memory list of tournaments fetched from the server and answers lookups
 * against it. It also fetches single tournaments and leaderboards straight from the server and
 * passes results to listener callbacks, with null for any failure. Screens reach it through
 * getInstance. The cache starts empty, so getCurrentTournament and getTournamentById return null
 * until populateFromServer has succeeded. Entering a tournament goes through enterTournament,
 * which compares the current tournament's entry cost with the inventory and calls exactly one
 * handler method. The default handler then calls startTournamentGameWithoutPrompt, which posts the
 * entry and opens the new game.
 */
package com.renvifen.core.modules.tournaments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The tournaments from the server, cached, and entering the current one: an entry is free, paid
 * from the inventory, or short of currency.
 */
public class TournamentController {
    /**
     * Created eagerly, so every screen shares the same cache.
     */
    private static final TournamentController INSTANCE = new TournamentController();

    /**
     * populateFromServer replaces this list as a whole. It is never merged.
     */
    private List<TournamentDto> tournaments = new ArrayList<TournamentDto>();

    public interface TournamentGetListener {
        void onReceive(@Nullable TournamentDto tournament);
    }

    public interface LeaderboardListener {
        /** @param entries the ranked entries, best first; null when the leaderboard could not be loaded */
        void onReceive(@Nullable List<LeaderboardEntry> entries);
    }

    /**
     * enterTournament calls exactly one of these methods per call.
     */
    public interface CanEnterTournamentHandler {
        void onNoTournamentAvailable();

        void onTournamentFree();

        void onSufficientCurrency(int entryCost, int grandPrize);

        /** @param currencyShortfall negative: what the player has minus the cost */
        void onInsufficientCurrency(int currencyShortfall);
    }

    /** Body of an entry: the context it was started from. */
    private static class EntryRequest extends APIRequest {
        @Expose
        private Enums.StartContext startContext;

        EntryRequest(String tournamentId, Enums.StartContext startContext) {
            // The entry is created as a new game under the tournament's games path.
            super(Request.Method.POST, "v3/tournaments/" + tournamentId + "/games");
            this.startContext = startContext;
        }
    }

    public static boolean tournamentsEnabled() {
        // A resource flag, so builds can turn tournaments on or off without code changes.
        return Application.getContext().getResources().getBoolean(R.bool.tournaments_enabled);
    }

    public static TournamentController getInstance() {
        return INSTANCE;
    }

    /** Refreshes the cached tournaments; without force, only when none are cached. */
    public void populateFromServer(boolean force) {
        // For example, force=false with three cached tournaments skips the request, and force=true
        // always refetches.
        if (!force && !tournaments.isEmpty()) {
            return;
        }
        // The anonymous TypeToken subclass keeps the generic list type, so Gson can parse the
        // response.
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/tournaments") {},
                new TypedAsyncHttpResponseHandler<List<TournamentDto>>(new TypeToken<APIResponse<List<TournamentDto>>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<List<TournamentDto>> response) {
                        // A response with no data keeps the previous cache instead of emptying it.
                        if (response.getData() != null) {
                            tournaments = response.getData();
                        }
                    }
                });
    }

    /** The first cached tournament still open for entries. */
    @Nullable
    public TournamentDto getCurrentTournament() {
        // The time is taken once, so every tournament is tested against the same moment. The first
        // match in server order wins.
        Date now = new Date();
        for (TournamentDto tournament : tournaments) {
            if (TournamentDto.getIsCurrentTournamentDtoPredicate(now).apply(tournament)) {
                return tournament;
            }
        }
        return null;
    }

    @Nullable
    public TournamentDto getTournamentById(String tournamentId) {
        // A linear search over the cache. An id absent from the cache, including null, returns
        // null.
        for (TournamentDto tournament : tournaments) {
            if (tournament.getId().equals(tournamentId)) {
                return tournament;
            }
        }
        return null;
    }

    /** Fetches the tournament from the server; the listener gets null when it is not found. */
    public void getRemoteTournamentById(String tournamentId, final TournamentGetListener listener) {
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/tournaments/" + tournamentId) {},
                new TypedAsyncHttpResponseHandler<TournamentDto>(new TypeToken<APIResponse<TournamentDto>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<TournamentDto> response) {
                        // The data may be null, which the listener treats as not found.
                        listener.onReceive(response.getData());
                    }

                    @Override
                    public void onFailure(APIResponse<TournamentDto> response) {
                        // Failure and error both report null, so callers handle a single "no
                        // tournament" outcome.
                        listener.onReceive(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        listener.onReceive(null);
                    }
                });
    }

    /** As getRemoteTournamentById, but an expired tournament also gives null. */
    public void fetchTournamentWithId(String tournamentId, final TournamentGetListener listener) {
        getRemoteTournamentById(tournamentId, new TournamentGetListener() {
            @Override
            public void onReceive(@Nullable TournamentDto tournament) {
                // For example, a found tournament whose isExpired() is true is reported as null,
                // the same as a missing one.
                listener.onReceive(tournament == null || tournament.isExpired() ? null : tournament);
            }
        });
    }

    /** The tournament with the id from the server, else the current one; null when there is none. */
    public void getRemoteTournamentOrCurrent(@Nullable String tournamentId, TournamentGetListener listener) {
        TournamentDto current = getCurrentTournament();
        // A null id only works when a current tournament is cached. Otherwise the listener gets
        // null without any request.
        if (tournamentId == null && current == null) {
            listener.onReceive(null);
        } else {
            // An explicit id takes priority over the cached current tournament.
            getRemoteTournamentById(tournamentId != null ? tournamentId : current.getId(), listener);
        }
    }

    /** The tournament's leaderboard, ranked by the server. */
    public void getLeaderboard(String tournamentId, final LeaderboardListener listener) {
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/tournaments/" + tournamentId + "/leaderboard") {},
                new TypedAsyncHttpResponseHandler<List<LeaderboardEntry>>(new TypeToken<APIResponse<List<LeaderboardEntry>>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<List<LeaderboardEntry>> response) {
                        listener.onReceive(response.getData());
                    }

                    @Override
                    public void onFailure(APIResponse<List<LeaderboardEntry>> response) {
                        // Both failure paths report null, which the leaderboard screen shows as
                        // unavailable.
                        listener.onReceive(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        listener.onReceive(null);
                    }
                });
    }

    /**
     * Enters the current tournament: a free or affordable entry starts a game, a short one offers
     * the store, and with no tournament the player is told so.
     */
    public void enterTournament(final BaseActivity activity, final Enums.StartContext startContext) {
        // The default handler: it shows dialogs for the failure cases and starts the game directly
        // for the free and affordable cases.
        enterTournament(activity, new CanEnterTournamentHandler() {
            @Override
            public void onNoTournamentAvailable() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.tournament_unavailable_title)
                        .setMessage(R.string.tournament_unavailable_message)
                        .setPositiveButton(R.string.general_ok, null)
                        .show();
            }

            @Override
            public void onTournamentFree() {
                // A free entry starts the game with no confirmation.
                startTournamentGameWithoutPrompt(activity, startContext);
            }

            @Override
            public void onSufficientCurrency(int entryCost, int grandPrize) {
                // An affordable entry also starts without a prompt. The cost and grand prize are
                // not shown to the player here.
                startTournamentGameWithoutPrompt(activity, startContext);
            }

            @Override
            public void onInsufficientCurrency(int currencyShortfall) {
                // The shortfall is negative, so it is negated for display. For example, having 3
                // when the entry costs 10 gives -7, and the message shows 7 with the currency name
                // for that count.
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.tournament_insufficient_currency,
                                -currencyShortfall, Config.CURRENCY.getName(-currencyShortfall)))
                        .setPositiveButton(R.string.go_to_store, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(Intents.CURRENCY_STORE.toIntent());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    public void enterTournament(BaseActivity activity, CanEnterTournamentHandler handler) {
        TournamentDto tournament = getCurrentTournament();
        // With no cached current tournament, the handler learns this and nothing else is checked.
        if (tournament == null) {
            handler.onNoTournamentAvailable();
            return;
        }
        TournamentCommodity cost = tournament.getMyEntryCost();
        // A null entry cost means the tournament is free to enter.
        if (cost == null) {
            handler.onTournamentFree();
            return;
        }
        int have = InventoryManager.getInstance().getQuantity(cost.getKey());
        // The comparison includes equality. For example, holding exactly 10 for a cost of 10
        // counts as sufficient and reports cost 10 with the grand prize.
        if (have >= cost.getQuantity()) {
            handler.onSufficientCurrency(cost.getQuantity(), tournament.getGrandPrize());
        } else {
            // For example, holding 3 for a cost of 10 reports -7.
            handler.onInsufficientCurrency(have - cost.getQuantity());
        }
    }

    /** Creates a game in the current tournament, which the server charges for, and opens it. */
    public void startTournamentGameWithoutPrompt(final BaseActivity activity, Enums.StartContext startContext) {
        // The current tournament is looked up again here, because this method can be called
        // directly, not only through enterTournament.
        TournamentDto tournament = getCurrentTournament();
        if (tournament == null) {
            SafeToast.show(R.string.tournament_having_some_problems, Toast.LENGTH_SHORT);
            return;
        }
        // The POST body carries the start context, so the server records where the entry came
        // from.
        APIAsyncClient.run(new EntryRequest(tournament.getId(), startContext),
                new TypedAsyncHttpResponseHandler<Game>(new TypeToken<APIResponse<Game>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<Game> response) {
                        // The server took the entry cost.
                        InventoryManager.getInstance().populate(true);
                        // Opens the new game by its server-issued id, flagged as a tournament
                        // game.
                        activity.startActivity(new Intents.Builder(Intents.GAME_VIEW)
                                .add(Intents.GAME_ID, response.getData().getGameId())
                                .add(Intents.IS_TOURNAMENT, true)
                                .toIntent());
                    }

                    @Override
                    public void onFailure(APIResponse<Game> response) {
                        // Failure and error both end in the same short toast, and no game opens.
                        SafeToast.show(R.string.tournament_having_some_problems, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(Throwable error) {
                        SafeToast.show(R.string.tournament_having_some_problems, Toast.LENGTH_SHORT);
                    }
                });
    }
}

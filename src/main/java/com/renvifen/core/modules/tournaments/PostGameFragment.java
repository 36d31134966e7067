/*
 * Shows a player's result in a tournament after a game. An incoming intent supplies a game id,
 * which is matched against the fetched game list to find the game summary. That summary's
 * tournament id is then used to fetch the tournament, and setup fills in scores, first place, the
 * prize tier and the button listeners on the UI thread. summary and tournament are shared fields,
 * and setup relies on both having been set by the earlier callbacks. Separately, a scratcher may
 * be fetched and shown on each new intent.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.List;

public class PostGameFragment extends BaseFragment {

    private TextView title;
    private TextView yourScore, qualifiedFor;
    private TextView currentFirstScore, currentFirstTitle, firstPrize;
    private TextView currentScore, currentPrize;
    private ImageButton enter, leaderboards;
    private GenericGameSummary summary;
    /**
     * Game id from the last postGame.VIEW or tournamentsV2PostGame.VIEW intent; it stays null
     * until such an intent arrives.
     */
    private String cachedGameId;
    private TournamentDto tournament;
    private TournamentController controller = TournamentController.getInstance();

    private final View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TournamentDto t = TournamentController.getInstance().getCurrentTournament();
            if(t != null){
                // The analytics price is the current tournament's entry cost quantity, or 0 when
                // there is no entry cost. The log is skipped when no current tournament exists,
                // but entering is attempted either way.
                Params params = new Params().put("price", t.getMyEntryCost() == null ? 0 : t.getMyEntryCost().getQuantity());
                Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_enter, params);
            }
            controller.enterTournament((BaseActivity)getActivity(), Enums.StartContext.TournamentPostGame);

        }
    };

    private final View.OnClickListener leaderboardsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_leaders);
            // Opens the tabbed tournament screen on the leaderboard for this tournament.
            // tournament is set here, because setup attaches this listener only after assigning
            // it.
            Intents.Builder leaderboardsBuilder = new Intents.Builder("tournamentV2Tabbed.VIEW");
            leaderboardsBuilder.add("tournament.id", tournament.getId());
            leaderboardsBuilder.add("tournament.show.leaderboard", true);
            getActivity().startActivity(leaderboardsBuilder.toIntent());
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        // Only a postGame.VIEW or tournamentsV2PostGame.VIEW intent changes the game id. Any other
        // intent reuses the id cached earlier.
        if (Intents.isTargetAction(intent, "postGame.VIEW") || Intents.isTargetAction(intent, "tournamentsV2PostGame.VIEW")) {
            cachedGameId = intent.getStringExtra("game.id");
        }

        // The anonymous callback needs a final local. The snapshot also keeps this request tied to
        // the id current at call time, even if a later intent changes cachedGameId.
        final String gameId = cachedGameId;
        showSpinner();
        GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {

            @Override
            public void onGetGames(List<GenericGameSummary> results) {
                // With a null gameId or no matching game, nothing is loaded and only the spinner
                // is hidden.
                for (GenericGameSummary game : results) {
                    if (game.getGameId().equals(gameId)) {
                        summary = game;
                        loadTournament();
                    }
                }
                hideSpinner();
            }

            @Override
            public void onCachedGames(List<GenericGameSummary> results) {
            }

            @Override
            public void onFailure() {
                hideSpinner();
                // Guarded because the callback may arrive after the fragment has detached, when
                // getActivity() returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.tournament_having_some_problems, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        });

        ScratcherManager scratcherManager = ScratcherManager.getInstance();
        if (scratcherManager.shouldShowScratcher()) {
            try {
                // A FragmentException is swallowed, so the scratcher step is skipped without
                // affecting the rest of the screen.
                scratcherManager.fetchAndShow(getCheckedActivity(), getCheckedActivity().getPurchasingManager(), "Tournament");
            } catch (BaseFragment.FragmentException e) {
                // toss
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        View view = inflater.inflate(R.layout.tournaments_post_game_fragment, null);

        title = (TextView) view.findViewById(R.id.title);
        yourScore = (TextView) view.findViewById(R.id.yourScore);
        qualifiedFor = (TextView) view.findViewById(R.id.qualifiedFor);
        currentFirstScore = (TextView) view.findViewById(R.id.currentFirstScore);
        currentFirstTitle = (TextView) view.findViewById(R.id.currentFirstTitle);
        firstPrize = (TextView) view.findViewById(R.id.firstPrize);
        currentScore = (TextView) view.findViewById(R.id.currentScore);
        currentPrize = (TextView) view.findViewById(R.id.currentPrize);
        enter = (ImageButton) view.findViewById(R.id.enter);
        leaderboards = (ImageButton) view.findViewById(R.id.leaderboards);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each non-null intent runs onNewIntent in turn, so both the launch intent and the
        // activity's intent can start a fetch. onCreateView has already assigned the view fields
        // before either call.
        if (launchIntent != null) {
            onNewIntent(launchIntent);
        }
        if ((getActivity() != null) && (getActivity().getIntent() != null)) {
            onNewIntent(getActivity().getIntent());
        }
    }

    private void loadTournament() {
        controller.getRemoteTournamentById(summary.getTournamentId(), new TournamentController.TournamentGetListener() {

            @Override
            public void onReceive(TournamentDto t) {
                hideSpinner();
                if (t == null) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                        // On large tablets the activity stays open after the error toast;
                        // elsewhere it is finished.
                        if (!Config.isLargeTablet()) {
                            getActivity().finish();
                        }
                    }
                } else {
                    tournament = t;

                    if (getActivity() != null) {
                        // setup writes to views, so it is posted through runOnUiThread. It is
                        // skipped when the fragment is no longer attached.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setup();
                            }
                        });
                    }
                }
            }

        });
    }

    private void setup() {
        // The game score is shown before the max is taken. Example: a game score of 120, a stored
        // high score of 150 and a grand prize score of 140 give scoreToCheckAgainst 150 and first
        // 150, so the player is titled as current first place.
        int scoreToCheckAgainst = summary.getPlayer1Score();
        yourScore.setText(scoreToCheckAgainst + "");
        scoreToCheckAgainst = Math.max(scoreToCheckAgainst, tournament.getStandings().getPlayerHighScore());
        int first = Math.max(tournament.getStandings().getGrandPrizeScore(), scoreToCheckAgainst);
        if (scoreToCheckAgainst == first) {
            currentFirstTitle.setText(R.string.tournament_current_first_place_you);
        }

        // This branch runs after the check above and overwrites the first-place title, so an
        // expired tournament shows the plain first-place wording instead.
        if (tournament.isExpired()) {
            enter.setVisibility(View.GONE);
            currentFirstTitle.setText(R.string.tournament_first_place);
        } else {
            title.setText(R.string.tournament_you_can_do_better);
            title.setBackgroundResource(R.drawable.tournaments_post_game_row_background);
        }
        title.setVisibility(View.VISIBLE);
        currentScore.setText(Application.getContext().getString(R.string.tournament_point_count, scoreToCheckAgainst));
        currentFirstScore.setText(Application.getContext().getString(R.string.tournament_point_count, first));

        // Currency name for the grand prize amount, capitalized; it is used only in the first
        // prize line.
        String currency = StringUtils.capitalize(Config.CURRENCY.getName(tournament.getGrandPrize()));
        firstPrize.setText(Application.getContext().getString(tournament.isExpired() ? R.string.tournament_mention_first_prize
                : R.string.tournament_win_first_prize, tournament.getGrandPrize(), currency));

        String winQualify = Application.getContext().getString(tournament.isExpired() ? R.string.tournament_you_won
                : R.string.tournament_you_are_qualified_for);
        String position = null;
        int prize = 0;
        StandingsDto standings = tournament.getStandings();
        // Tiers are checked from the highest threshold down, so only the best one applies. With a
        // place score of 80 and an honorable mention score of 50, a score of 90 below the grand
        // score gets the winner circle and the place prize, while 40 gets no tier and prize 0.
        if (scoreToCheckAgainst >= standings.getGrandPrizeScore()) {
            position = Application.getContext().getString(R.string.tournament_prize_grand);
            prize = tournament.getGrandPrize();
        } else if (scoreToCheckAgainst >= standings.getPlaceScore()) {
            position = Application.getContext().getString(R.string.tournament_prize_winner_circle);
            prize = tournament.getPlacePrize();
        } else if (scoreToCheckAgainst >= standings.getHonorableMentionScore()) {
            position = Application.getContext().getString(R.string.tournament_prize_honorable_mention);
            prize = tournament.getHonorableMentionPrize();
        }

        // An expired game with no recorded high score clears any tier found above.
        if ((standings.getPlayerHighScore() == 0) && (summary.getStatus() == GenericGameSummary.EXPIRED)) {
            position = null;
            prize = 0;
        }

        if (position != null) {
            // winQualify is a format string whose placeholder is filled with the tier name.
            qualifiedFor.setText(String.format(winQualify, position));
        } else {
            qualifiedFor.setText(tournament.isExpired() ? R.string.tournament_did_not_win_prize
                    : R.string.tournament_are_not_qualified_for_prize);
        }
        qualifiedFor.setVisibility(View.VISIBLE);

        // winQualify is reused as the prize format, taking the amount and the currency name for
        // that amount. A prize of 0 shows the try-again text instead.
        winQualify = Application.getContext().getString(tournament.isExpired() ? R.string.tournament_you_won_quantity
                : R.string.tournament_you_could_win);
        if (prize > 0) {
            currentPrize.setText(String.format(winQualify, prize, Config.CURRENCY.getName(prize)));
        } else {
            currentPrize.setText(R.string.tournament_try_again);
        }

        // Listeners are attached only here, after the tournament is loaded, so taps before setup
        // do nothing.
        enter.setOnClickListener(enterListener);
        leaderboards.setOnClickListener(leaderboardsListener);
    }

}

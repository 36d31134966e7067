/*
 * Shows the standings of the current tournament and offers four buttons. onCreateView inflates the
 * layout and wires Enter, Leaderboards, History and Stats; each button logs an analytics event
 * before it acts. onNewIntent asks the controller to fetch the current tournament from the server,
 * then either shows the unavailable text or fills the name, the player's best score and three
 * prize cutoffs. The fetched tournament is stored in a field, because the Leaderboards button
 * reads its id later.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.analytics.Analytics;

import org.jetbrains.annotations.Nullable;

/**
 * The current tournament's standings ("standings.VIEW"): the player's best score and the prize
 * tiers' cutoffs, with Enter, Leaderboards, History and Stats.
 */
public class StandingsFragment extends LaunchIntentFragment {
    /**
     * Set only when a fetch returns a tournament. The Leaderboards button reads it.
     */
    private TournamentDto tournament;
    /**
     * The inflated root, kept so the asynchronous callback and setCutoff can find child views
     * after onCreateView returns.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tournaments_standings_fragment, container, false);
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.TOURNAMENT_standings_enter);
                // Entering goes through the controller's default handler, which checks the entry
                // cost and may show a dialog or start a game.
                TournamentController.getInstance().enterTournament((BaseActivity) getActivity(), Enums.StartContext.TournamentStandings);
            }
        });
        view.findViewById(R.id.leaderboards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.TOURNAMENT_standings_leaderboards);
                // Passing the id pins the leaderboard to the tournament shown here, instead of
                // letting it fall back to the current one.
                getActivity().startActivity(new Intents.Builder(Intents.LEADERBOARDS_VIEW)
                        .add(Intents.TOURNAMENT_ID, tournament.getId()).toIntent());
            }
        });
        view.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.TOURNAMENT_standings_history);
                getActivity().startActivity(new Intents.Builder(Intents.MY_TOURNAMENTS_VIEW).toIntent());
            }
        });
        view.findViewById(R.id.stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.TOURNAMENT_standings_stats);
                getActivity().startActivity(new Intents.Builder(Intents.STATS_VIEW).toIntent());
            }
        });
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A null id makes the controller use its cached current tournament. The result is null
        // when there is none or when the fetch fails.
        TournamentController.getInstance().getRemoteTournamentOrCurrent(null, new TournamentController.TournamentGetListener() {
            @Override
            public void onReceive(@Nullable TournamentDto t) {
                // On null, the content is made INVISIBLE rather than GONE, so it keeps its layout
                // space while the unavailable text shows.
                view.findViewById(R.id.tournamentUnavailable).setVisibility(t == null ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.tournamentContent).setVisibility(t == null ? View.INVISIBLE : View.VISIBLE);
                if (t != null) {
                    tournament = t;
                    show(t);
                }
            }
        });
    }

    private void show(TournamentDto t) {
        // When the server sent no standings, a default StandingsDto is used, so every cutoff shows
        // that object's default score instead of failing.
        StandingsDto standings = t.getStandings() == null ? new StandingsDto() : t.getStandings();
        ((TextView) view.findViewById(R.id.tournamentName)).setText(t.getName());
        setCutoff(R.id.yourBest, gimmeString(R.string.tournament_your_best), standings.getPlayerHighScore());
        // Each prize tier's label comes from its TournamentPrizeCategory, so the cutoff rows
        // always match the tier names.
        setCutoff(R.id.grandPrizeCutoff, TournamentPrizeCategory.GRAND_PRIZE.getText(), standings.getGrandPrizeScore());
        setCutoff(R.id.placeCutoff, TournamentPrizeCategory.PLACE.getText(), standings.getPlaceScore());
        setCutoff(R.id.honorableMentionCutoff, TournamentPrizeCategory.HONORABLE_MENTION.getText(), standings.getHonorableMentionScore());
    }

    /**
     * Fills the tournament_cutoff format string with the label and the score, for example the
     * grand prize label and its minimum score.
     */
    private void setCutoff(int viewId, String label, int score) {
        ((TextView) view.findViewById(viewId)).setText(Application.getContext().getString(R.string.tournament_cutoff, label, score));
    }
}

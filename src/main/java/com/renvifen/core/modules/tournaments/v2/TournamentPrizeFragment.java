/*
 * Shows a tournament's prizes: a header with the player's result, best score and level, then one
 * section for each tier that has prizes, with up to three avatars of players in that tier, a count
 * of the rest, and the visible prizes. showPrizes is static so the tabbed tournament screen can
 * fill the same views inside its own layout. It fetches the tournament first, then that
 * tournament's leaderboard, and only then builds and reveals the content. The fragment itself only
 * inflates the layout, wires Close, and reruns showPrizes when a new intent arrives.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A tournament's prizes ("tournamentPrize.VIEW", "tournament.id", else the current tournament):
 * the player's result and best score, one section per prize tier, and Close.
 */
public class TournamentPrizeFragment extends LaunchIntentFragment {
    /** Avatars shown in a tier's section; the other players of the tier are counted. */
    private static final int MAX_AVATARS = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournaments_v2_prize_fragment, container, false);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the hosting activity rather than removing the fragment.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without a view there are no prize views to fill, so the intent is ignored; no listener
        // is passed because nothing else here depends on the tournament.
        if (getView() != null) {
            showPrizes(getView(), intent.getStringExtra("tournament.id"), null);
        }
    }

    /**
     * Loads the tournament (else the current one) and its leaderboard, and shows its prizes in the
     * root's tournaments_v2_prizes views; with no tournament, the root's unavailable text. The
     * listener, if any, gets the tournament once it is shown.
     */
    static void showPrizes(final View root, @Nullable String tournamentId, @Nullable final TournamentController.TournamentGetListener listener) {
        final TournamentController controller = TournamentController.getInstance();
        controller.getRemoteTournamentOrCurrent(tournamentId, new TournamentController.TournamentGetListener() {
            @Override
            public void onReceive(@Nullable final TournamentDto tournament) {
                // The unavailable text shows only when the lookup returns no tournament.
                root.findViewById(R.id.tournamentUnavailable).setVisibility(tournament == null ? View.VISIBLE : View.GONE);
                if (tournament == null) {
                    // INVISIBLE hides the content but keeps its space in the layout.
                    root.findViewById(R.id.tournamentContent).setVisibility(View.INVISIBLE);
                    return;
                }
                // The leaderboard is needed to sort players into tiers, so it is requested only
                // once the tournament has supplied its id.
                controller.getLeaderboard(tournament.getId(), new TournamentController.LeaderboardListener() {
                    @Override
                    public void onReceive(@Nullable List<LeaderboardEntry> entries) {
                        // A failed leaderboard load still shows the header and prizes, just with
                        // no avatars and zero counts.
                        setPrizes(root, tournament, entries == null ? new ArrayList<LeaderboardEntry>() : entries);
                        // The content is made visible only after setPrizes has filled it.
                        root.findViewById(R.id.tournamentContent).setVisibility(View.VISIBLE);
                        if (listener != null) {
                            // The null tournament case has already returned above, so a listener
                            // is only ever called with a tournament that is non-null and on
                            // screen.
                            listener.onReceive(tournament);
                        }
                    }
                });
            }
        });
    }

    /**
     * Index i of cutoffs, prizes and categories always refers to the same tier, grand prize first;
     * both the header and the sections rely on that alignment.
     */
    private static void setPrizes(View root, TournamentDto tournament, List<LeaderboardEntry> entries) {
        // A tournament without standings is treated as all scores and cutoffs being zero.
        StandingsDto standings = tournament.getStandings() == null ? new StandingsDto() : tournament.getStandings();
        int[] cutoffs = {standings.getGrandPrizeScore(), standings.getPlaceScore(), standings.getHonorableMentionScore()};
        List<List<TournamentCommodity>> prizes = Arrays.asList(tournament.getGrandPrizes(),
                tournament.getPlacePrizes(), tournament.getHonorableMentionPrizes());
        TournamentPrizeCategory[] categories = TournamentPrizeCategory.values();

        // The highest tier whose cutoff the player's best score meets, as PostGameFragment ranks.
        TournamentPrizeCategory reached = null;
        // Scanning from the lowest tier upward and overwriting leaves the highest tier met. E.g.
        // cutoffs 1000, 500, 100 and a best score of 600: i=2 sets HONORABLE_MENTION, i=1 sets
        // PLACE, i=0 fails, so the result is PLACE.
        for (int i = categories.length - 1; i >= 0; i--) {
            if (standings.getPlayerHighScore() >= cutoffs[i]) {
                reached = categories[i];
            }
        }
        String result;
        // Expired tournaments say whether the player won; running ones say whether the player
        // qualifies. In the positive cases the tier title fills the string's format argument.
        if (reached == null) {
            result = Application.getContext().getString(tournament.isExpired() ? R.string.tournament_did_not_win_prize
                    : R.string.tournament_are_not_qualified_for_prize);
        } else {
            result = Application.getContext().getString(tournament.isExpired() ? R.string.tournament_you_won
                    : R.string.tournament_you_are_qualified_for, reached.getText());
        }
        ((TournamentPrizeHeader) root.findViewById(R.id.prizeHeader)).setData(
                new TournamentPrizeHeader.Data(result, standings.getPlayerHighScore(), tournament.getLevel()));

        // Old sections are cleared first because showPrizes can run again on the same root for
        // each new intent.
        ViewGroup sections = (ViewGroup) root.findViewById(R.id.prizeSections);
        sections.removeAllViews();
        for (int i = 0; i < categories.length; i++) {
            // Players of a skipped tier do not move into a neighbouring section, because each
            // tier's upper bound is still the cutoff directly above it.
            if (prizes.get(i) == null || prizes.get(i).isEmpty()) {
                continue;
            }
            // The players whose best score is in this tier: at its cutoff and under the one above.
            List<String> avatarUrls = new ArrayList<String>();
            int count = 0;
            for (LeaderboardEntry entry : entries) {
                // E.g. cutoffs 1000, 500, 100: a score of 700 counts only for tier 1 (700 >= 500
                // and 700 < 1000); a score of 1000 counts for tier 0, which has no upper bound.
                if (entry.getScore() >= cutoffs[i] && (i == 0 || entry.getScore() < cutoffs[i - 1])) {
                    // The first three matches in leaderboard order get avatars; each later match
                    // only raises count, so count is the number of players beyond those shown.
                    if (avatarUrls.size() < MAX_AVATARS) {
                        avatarUrls.add(entry.getPlayer().getPictureUrlMedium());
                    } else {
                        count++;
                    }
                }
            }
            List<Pair<CommodityKey, Integer>> commodities = new ArrayList<Pair<CommodityKey, Integer>>();
            for (TournamentCommodity prize : prizes.get(i)) {
                // Hidden prizes are not listed in the section.
                if (!prize.isHidden()) {
                    commodities.add(new Pair<CommodityKey, Integer>(prize.getKey(), prize.getQuantity()));
                }
            }
            // attachToRoot false makes inflate return the section itself rather than the parent,
            // so the cast holds; the parent only supplies layout params until addView attaches it.
            TournamentPrizeSection section = (TournamentPrizeSection) LayoutInflater.from(root.getContext())
                    .inflate(R.layout.tournaments_v2_prize_section, sections, false);
            sections.addView(section);
            section.setData(new TournamentPrizeSection.Data(categories[i], avatarUrls, count, cutoffs[i], commodities));
        }
    }
}

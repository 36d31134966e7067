/*
 * Maps an intent to a fresh content fragment by walking a table of target actions, each paired
 * with a fragment class; handlesIntent asks whether any entry matches, and evaluate asks the
 * Application to build the matched class. The table is filled once in a static block and read by
 * the single shared instance.
 */
package com.renvifen.core;

import android.content.Intent;

import com.cydero.functional.Function;
import com.renvifen.core.modules.achievements.AchievementsFragment;
import com.renvifen.core.modules.help.HelpFragment;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteTabbedFragment;
import com.renvifen.core.modules.invite.InviteFragment;
import com.renvifen.core.modules.invite.RematchFragment;
import com.renvifen.core.modules.newGameMenu.SearchUserFragment;
import com.renvifen.core.modules.promo.PromoRunnerFragment;
import com.renvifen.core.modules.settings.BlockedUsersFragment;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.StatsFragment;
import com.renvifen.core.modules.tournaments.MyTournamentsFragment;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.PostGameFragment;
import com.renvifen.core.modules.tournaments.StandingsFragment;
import com.renvifen.core.modules.tournaments.TournamentInfoFragment;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedFragment;
import com.renvifen.core.social.aid.AidInboxFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives a new fragment for the screens that the tablet home shows in its content pane, chosen by
 * the intent's action suffix. Fragments are built through the Application, so games may replace
 * them.
 */
public class TargetActionToFragmentInstanceFunction implements Function<Intent, BaseFragment> {

    /**
     * LinkedHashMap keeps insertion order, so if an intent matches more than one action under
     * Intents.isTargetAction, the entry put first wins.
     */
    private static final Map<String, Class<? extends BaseFragment>> FRAGMENTS = new LinkedHashMap<>();

    static {
        FRAGMENTS.put(Intents.INVITE_VIEW, InviteFragment.class);
        FRAGMENTS.put(Intents.REMATCH_VIEW, RematchFragment.class);
        FRAGMENTS.put(Intents.SEARCH_USER_VIEW, SearchUserFragment.class);
        FRAGMENTS.put(Intents.INCENTIVIZED_INVITE_VIEW, IncentivizedMultiInviteTabbedFragment.class);
        // Several actions may share one class: both incentivized invite actions open the same
        // tabbed fragment, and both post-game actions open PostGameFragment.
        FRAGMENTS.put(Intents.INCENTIVIZED_MULTI_INVITE_VIEW, IncentivizedMultiInviteTabbedFragment.class);
        FRAGMENTS.put(Intents.POST_GAME_VIEW, PostGameFragment.class);
        FRAGMENTS.put(Intents.AID_INBOX_VIEW, AidInboxFragment.class);
        FRAGMENTS.put(Intents.BLOCKED_USERS_VIEW, BlockedUsersFragment.class);
        FRAGMENTS.put(Intents.ACHIEVEMENTS_VIEW, AchievementsFragment.class);
        FRAGMENTS.put(Intents.HELP_VIEW, HelpFragment.class);
        FRAGMENTS.put(Intents.STATS_VIEW, StatsFragment.class);
        FRAGMENTS.put(Intents.TEST_PROMO_VIEW, PromoRunnerFragment.class);
        FRAGMENTS.put(Intents.LEADERBOARDS_VIEW, NewLeaderboardsFragment.class);
        FRAGMENTS.put(Intents.MY_TOURNAMENTS_VIEW, MyTournamentsFragment.class);
        FRAGMENTS.put(Intents.STANDINGS_VIEW, StandingsFragment.class);
        FRAGMENTS.put(Intents.TOURNAMENT_INFO_VIEW, TournamentInfoFragment.class);
        FRAGMENTS.put(Intents.TOURNAMENT_V2_TABBED_VIEW, TournamentsV2TabbedFragment.class);
        FRAGMENTS.put(Intents.TOURNAMENTS_V2_POST_GAME_VIEW, PostGameFragment.class);
    }

    /**
     * Eager singleton; it holds no instance state, since every lookup reads the static table.
     */
    private static final TargetActionToFragmentInstanceFunction INSTANCE = new TargetActionToFragmentInstanceFunction();

    public static TargetActionToFragmentInstanceFunction getSharedInstance() {
        return INSTANCE;
    }

    /**
     * True exactly when the same scan that evaluate uses finds a class, so it can be asked before
     * calling evaluate.
     */
    public static boolean handlesIntent(Intent intent) {
        return fragmentClass(intent) != null;
    }

    /**
     * Linear scan with one isTargetAction check per entry until a match, in table order; returns
     * null when no action matches.
     */
    private static Class<? extends BaseFragment> fragmentClass(Intent intent) {
        for (Map.Entry<String, Class<? extends BaseFragment>> entry : FRAGMENTS.entrySet()) {
            if (Intents.isTargetAction(intent, entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public BaseFragment evaluate(Intent intent) {
        // For an intent with no match, the class passed on is null, so callers go through
        // handlesIntent first; the scan is repeated on each call rather than cached.
        return Application.getInstance().getFragmentInstance(fragmentClass(intent));
    }
}

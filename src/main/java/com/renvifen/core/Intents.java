/*
 * Maps short action suffixes such as "store.VIEW" to Activity classes and builds the Intents that
 * open them. Builder gathers extras and analytics events on one Intent, and toIntent stamps the
 * resolved component and the suffix as the action. resolve asks the application first, then on
 * large tablets the tablet map, then the default map. Both maps are filled once in static
 * initializers when the class loads, and THEME_STORE and CURRENCY_STORE are shared preset builders
 * for the store screen. The string constants serve as action suffixes, extra keys, or both, and
 * isTargetAction tests an incoming action against a suffix.
 */
package com.renvifen.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.renvifen.core.ads.config.AdConfigActivity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.modules.achievements.AchievementsActivity;
import com.renvifen.core.modules.chat.ChatActivity;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameOverActivity;
import com.renvifen.core.modules.help.HelpActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.invite.IncentivizedInviteActivity;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteActivity;
import com.renvifen.core.modules.invite.RematchActivity;
import com.renvifen.core.modules.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.modules.newGameMenu.SearchUserActivity;
import com.renvifen.core.modules.newUserExperience.FirstOpponentSelectionActivity;
import com.renvifen.core.modules.newUserExperience.TutorialActivity;
import com.renvifen.core.modules.promo.PromoRunnerActivity;
import com.renvifen.core.modules.settings.BlockedUserActivity;
import com.renvifen.core.modules.settings.SettingsActivity;
import com.renvifen.core.modules.splash.LandscapeSplashActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.stats.StatsActivity;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.modules.tournaments.LeaderboardsActivity;
import com.renvifen.core.modules.tournaments.MyTournamentsActivity;
import com.renvifen.core.modules.tournaments.PostGameActivity;
import com.renvifen.core.modules.tournaments.StandingsActivity;
import com.renvifen.core.modules.tournaments.TournamentInfoActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentPrizeActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2PostGameActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedActivity;
import com.renvifen.core.social.aid.AidInboxActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.FireableAnalyticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Intents {
    /**
     * EXIT and EXIT_APP have no entry in either map, so a Builder made with them resolves to null
     * unless the application's resolveIntent supplies a class.
     */
    public static final String EXIT = "game.EXIT";
    public static final String EXIT_APP = "home.EXIT";
    public static final String GAME_VIEW = "game.VIEW";
    public static final String GAME_OVER_VIEW = "gameOver.VIEW";
    public static final String RETURN_ACTION = "return.action";
    /**
     * Int constants such as this one and the INVITE_TYPE values below are extra values, not keys,
     * so they are distinct only within their own group.
     */
    public static final int RETURN_ACTION_VANILLA_BACK = 1;
    public static final String GAME_ID = "game.id";
    public static final String IS_TUTORIAL = "game.isTutorial";
    public static final String IS_LOCAL = "game.isLocal";
    public static final String IS_SINGLEPLAYER = "game.isSinglePlayer";
    public static final String IS_NEW_PHANTOM = "game.isNewPhantom";
    public static final String IS_TOURNAMENT = "game.isTournament";
    public static final String IS_TUTORIAL_FROM_HELP = "game.isTutorialFromHelp";
    public static final String HOME_VIEW = "home.VIEW";
    public static final String SOCIAL_SENDER_NAME = "social.senderName";
    public static final String SOCIAL_SENDER_ID = "social.senderId";
    public static final String AID_INBOX_VIEW = "aidInbox.VIEW";
    public static final String INVITE_VIEW = "invite.VIEW";
    public static final String INCENTIVIZED_INVITE_VIEW = "incentivizedInvite.VIEW";
    public static final String INCENTIVIZED_MULTI_INVITE_VIEW = "incentivizedMultiInvite.VIEW";
    public static final String REMATCH_VIEW = "rematch.VIEW";
    public static final String SETTINGS_VIEW = "settings.VIEW";
    public static final String BLOCKED_USERS_VIEW = "blockedUsers.VIEW";
    public static final String TEST_PROMO_VIEW = "testPromo.VIEW";
    public static final String AD_CONFIG_VIEW = "adConfig.VIEW";

    public static final String PROMO_ID = "promo.id";
    public static final String STATS_VIEW = "stats.VIEW";
    public static final String HELP_VIEW = "help.VIEW";
    public static final String INVITE_TEXT = "invite.text";
    public static final String INVITE_TYPE = "invite.type";
    public static final int INVITE_TYPE_SMS = 1;
    public static final int INVITE_TYPE_FACEBOOK = 2;
    public static final int INVITE_TYPE_START_GAME = 3;
    public static final String HELP_SECTION = "help.section";
    public static final String TUTORIAL_VIEW = "tutorial.VIEW";
    public static final String USER_ID = "user.id";
    public static final String NEW_GAME_MENU_VIEW = "newGameMenu.VIEW";
    public static final String SEARCH_USER_VIEW = "searchUser.VIEW";
    public static final String STORE_VIEW = "store.VIEW";
    public static final String ACHIEVEMENTS_VIEW = "achievements.VIEW";
    public static final String CHAT_VIEW = "chat.VIEW";
    public static final String STANDINGS_VIEW = "standings.VIEW";
    public static final String TOURNAMENT_ID = "tournament.id";
    public static final String IS_TOURNAMENT_INVITE = "tournament.invite";
    public static final String SHOULD_SHOW_LEADERBOARD = "tournament.show.leaderboard";
    public static final String TOURNAMENT_INFO_VIEW = "tournamentInfo.VIEW";
    /**
     * Plain ints 0 and 1, separate from the key strings around them.
     */
    public static final int GLOBAL_LEADERBOARD = 0;
    public static final int BUDDIES_LEADERBOARD = 1;
    public static final String LEADERBOARDS_VIEW = "leaderboards.VIEW";
    public static final String MY_TOURNAMENTS_VIEW = "myTournaments.VIEW";
    public static final String LEADERBOARDS_LEADERBOARD = "leaderboards.leaderboard";
    public static final String SPLASH_VIEW = "splash.VIEW";
    public static final String POST_GAME_VIEW = "postGame.VIEW";
    public static final String SKU = "store.Sku";
    public static final String STORE_START_CONTEXT = "store.startContext";
    public static final String INVITE_FROM_ACHIEVEMENT = "invite.from.achievement";
    public static final String FIRST_OPPONENT_SELECTION_VIEW = "firstOpponentSelection.VIEW";
    public static final String TOURNAMENT_V2_TABBED_VIEW = "tournamentV2Tabbed.VIEW";
    public static final String TOURNAMENT_PRIZE = "tournamentPrize.VIEW";
    public static final String TOURNAMENTS_V2_POST_GAME_VIEW = "tournamentsV2PostGame.VIEW";

	/**
	 * Default suffix-to-activity table. It is written only during class initialization, which the
	 * JVM runs once under a lock, and is only read afterwards.
	 */
	private static final Map<String, Class<? extends Activity>> RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
    private static final Map<String, Class<? extends Activity>> TABLET_RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();

    static {
		RESOLUTION_MAP.put(HOME_VIEW, HomeActivity.class);
        RESOLUTION_MAP.put(NEW_GAME_MENU_VIEW, NewGameMenuActivity.class);
        RESOLUTION_MAP.put(GAME_VIEW, GameActivity.class);
        RESOLUTION_MAP.put(SEARCH_USER_VIEW, SearchUserActivity.class);
        // INVITE_VIEW and INCENTIVIZED_MULTI_INVITE_VIEW open the same activity; only the action
        // string set by toIntent tells them apart, for example through isTargetAction.
        RESOLUTION_MAP.put(INVITE_VIEW, IncentivizedMultiInviteActivity.class);
        RESOLUTION_MAP.put(INCENTIVIZED_INVITE_VIEW, IncentivizedInviteActivity.class);
        RESOLUTION_MAP.put(INCENTIVIZED_MULTI_INVITE_VIEW, IncentivizedMultiInviteActivity.class);
        RESOLUTION_MAP.put(REMATCH_VIEW, RematchActivity.class);
        RESOLUTION_MAP.put(SETTINGS_VIEW, SettingsActivity.class);
        RESOLUTION_MAP.put(BLOCKED_USERS_VIEW, BlockedUserActivity.class);
        RESOLUTION_MAP.put(TEST_PROMO_VIEW, PromoRunnerActivity.class);
        RESOLUTION_MAP.put(AD_CONFIG_VIEW, AdConfigActivity.class);
        RESOLUTION_MAP.put(STATS_VIEW, StatsActivity.class);
        RESOLUTION_MAP.put(HELP_VIEW, HelpActivity.class);
        RESOLUTION_MAP.put(TUTORIAL_VIEW, TutorialActivity.class);
        RESOLUTION_MAP.put(STORE_VIEW, StoreActivity.class);
        RESOLUTION_MAP.put(CHAT_VIEW, ChatActivity.class);
        RESOLUTION_MAP.put(SPLASH_VIEW, SplashActivity.class);
        RESOLUTION_MAP.put(STANDINGS_VIEW, StandingsActivity.class);
        RESOLUTION_MAP.put(TOURNAMENT_INFO_VIEW, TournamentInfoActivity.class);
        RESOLUTION_MAP.put(TOURNAMENT_V2_TABBED_VIEW, TournamentsV2TabbedActivity.class);
        RESOLUTION_MAP.put(LEADERBOARDS_VIEW, LeaderboardsActivity.class);
        RESOLUTION_MAP.put(MY_TOURNAMENTS_VIEW, MyTournamentsActivity.class);
        RESOLUTION_MAP.put(POST_GAME_VIEW, PostGameActivity.class);
        RESOLUTION_MAP.put(GAME_OVER_VIEW, GameOverActivity.class);
        RESOLUTION_MAP.put(ACHIEVEMENTS_VIEW, AchievementsActivity.class);
        RESOLUTION_MAP.put(FIRST_OPPONENT_SELECTION_VIEW, FirstOpponentSelectionActivity.class);
        RESOLUTION_MAP.put(AID_INBOX_VIEW, AidInboxActivity.class);
        RESOLUTION_MAP.put(TOURNAMENT_PRIZE, TournamentPrizeActivity.class);
        RESOLUTION_MAP.put(TOURNAMENTS_V2_POST_GAME_VIEW, TournamentsV2PostGameActivity.class);
    }

    static {
        // Most suffixes open HomeTabletActivity on large tablets. SETTINGS_VIEW, AD_CONFIG_VIEW and
        // TOURNAMENT_PRIZE keep their own activities, and the splash entry depends on orientation.
        TABLET_RESOLUTION_MAP.put(HOME_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(NEW_GAME_MENU_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(GAME_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(SEARCH_USER_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(INVITE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(INCENTIVIZED_INVITE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(INCENTIVIZED_MULTI_INVITE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(REMATCH_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(SETTINGS_VIEW, SettingsActivity.class);
        TABLET_RESOLUTION_MAP.put(BLOCKED_USERS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TEST_PROMO_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(AD_CONFIG_VIEW, AdConfigActivity.class);
        TABLET_RESOLUTION_MAP.put(STATS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(HELP_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TUTORIAL_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(STORE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(CHAT_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(STANDINGS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TOURNAMENT_INFO_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TOURNAMENT_V2_TABBED_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(LEADERBOARDS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(MY_TOURNAMENTS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(POST_GAME_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(ACHIEVEMENTS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(AID_INBOX_VIEW, HomeTabletActivity.class);
        // Landscape splash is the tablet default; the portrait check below may replace it.
        TABLET_RESOLUTION_MAP.put(SPLASH_VIEW, LandscapeSplashActivity.class);
        TABLET_RESOLUTION_MAP.put(TOURNAMENT_PRIZE, TournamentPrizeActivity.class);
        // GAME_OVER_VIEW and FIRST_OPPONENT_SELECTION_VIEW have no tablet entry, so on large
        // tablets resolve falls through to RESOLUTION_MAP for them, giving GameOverActivity and
        // FirstOpponentSelectionActivity.
        TABLET_RESOLUTION_MAP.put(TOURNAMENTS_V2_POST_GAME_VIEW, HomeTabletActivity.class);

        // put replaces the earlier SPLASH_VIEW value, so this must stay after that put;
        // Config.IS_LANDSCAPE is read once here at class load, not on each resolve.
        if (!Config.IS_LANDSCAPE) {
            TABLET_RESOLUTION_MAP.put(SPLASH_VIEW, SplashActivity.class);
        }
    }

    /**
     * Static fields initialize in textual order, after the static blocks above, and call
     * Application.getContext().getString when Intents first loads, so a context must exist by then
     * and the header text is fixed in the locale of that moment.
     */
    public static final Intents.Builder THEME_STORE = new Intents.Builder(STORE_VIEW)
        .add("store.header.text", Application.getContext().getString(R.string.purchase_skins))
        .add("store.commodity.extra.filter", Boolean.valueOf(true))
        .add("store.commodity.extra.filter.commoditycategorykey", new Parcelable[] {CommodityCategoryKey.Themes});

    public static final Intents.Builder CURRENCY_STORE = new Intents.Builder(STORE_VIEW)
        .add("store.header.text", Application.getContext().getString(R.string.purchase_extra_currency))
        .add("store.commodity.extra.filter", Boolean.valueOf(true))
        .add("store.commodity.extra.filter.commoditycategorykey", new Parcelable[] {CommodityCategoryKey.BonusRolls, CommodityCategoryKey.Coins});

    /**
     * Only static members are used; no instances are made.
     */
    private Intents() {}

    /**
     * Matches by suffix, so an action "app.store.VIEW" passes for STORE_VIEW. endsWith is
     * case-sensitive: "incentivizedInvite.VIEW" ends in "Invite.VIEW" and does not match
     * INVITE_VIEW's "invite.VIEW". A null intent or null action gives false.
     */
    public static boolean isTargetAction(Intent intent, String action) {
        return intent == null || intent.getAction() == null ? false : intent.getAction().endsWith(action);
    }

    /**
     * Unlike isTargetAction there is no null check, so a null intent throws NullPointerException;
     * a null action is returned as null.
     */
    public static String getActionForIntent(Intent intent) {
        return intent.getAction();
    }

    /**
     * Holds one Intent for its whole life; extras go on it right away, while component and action
     * are set only in toIntent.
     */
    public static class Builder {
        private final String actionSuffix;
        private final Intent intent;
        /**
         * Kept as an ArrayList because putParcelableArrayListExtra takes an ArrayList of
         * Parcelables, which also requires FireableAnalyticsEvent to be Parcelable.
         */
        private final ArrayList<FireableAnalyticsEvent> analyticsEvents = new ArrayList<FireableAnalyticsEvent>();

        /**
         * The suffix is stored rather than set on the Intent now, so extras may be added in any
         * order before toIntent.
         */
        public Builder(String actionSuffix) {
            this.actionSuffix = actionSuffix;
            this.intent = new Intent();
        }

        /**
         * Each add returns this for chaining; adding the same name twice keeps the last value, as
         * Intent.putExtra replaces by key.
         */
        public Builder add(String name, String value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder add(String name, Parcelable[] values) {
            this.intent.putExtra(name, values);
            return this;
        }

        public Builder add(String name, CharSequence[] values) {
            this.intent.putExtra(name, values);
            return this;
        }

        public Builder add(String name, int value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder add(String name, int[] value) {
            this.intent.putExtra(name, value);
            return this;
        }

        /**
         * Overload choice is by static type: a String argument picks add(String, String) as more
         * specific, while Boolean, Long and similar fall here.
         */
        public Builder add(String name, Serializable serializable) {
            this.intent.putExtra(name, serializable);
            return this;
        }

        /**
         * Events are held in the list, not on the Intent, until toIntent copies them.
         */
        public Builder add(final FireableAnalyticsEvent fireableAnalyticsEvent) {
            analyticsEvents.add(fireableAnalyticsEvent);
            return this;
        }

        public String getActionSuffix() {
            return actionSuffix;
        }

        /**
         * resolve runs first and must return a non-null class, because ComponentName's Class
         * constructor reads the class name. The method returns the builder's own Intent, not a
         * copy, so calling it twice sets component, action and events again on the same object.
         */
        public Intent toIntent() {
            // resolve passes this builder to the application, which can read getActionSuffix to
            // decide.
            this.intent.setComponent(new ComponentName(Application.getContext(), resolve()));
            this.intent.setAction(actionSuffix);

            // With no events the extra key is left out entirely, so a reader sees no key rather
            // than an empty list.
            if (!analyticsEvents.isEmpty()) {
                intent.putParcelableArrayListExtra("com.renvifen.core.analytics.notificationfireable", analyticsEvents);
            }

            return this.intent;
        }

        // The application may override the mapping; otherwise large tablets use their own map before the default one.
        public Class<? extends Activity> resolve() {
            // The application hook is asked on every call, on tablets too; only a null answer lets
            // the maps decide.
            Class<? extends Activity> ret = Application.getInstance().resolveIntent(this);
         	if(ret == null) {
		        // Tablet size is checked on each resolve, unlike the splash orientation, which is
		        // fixed at class load.
		        if (Config.isLargeTablet()) {
                    ret = TABLET_RESOLUTION_MAP.get(actionSuffix);
                }
                // Catches suffixes missing from the tablet map and all lookups on other devices;
                // an unknown suffix leaves ret null.
                if(ret == null) {
                    ret = RESOLUTION_MAP.get(actionSuffix);
                }
            }
            return ret;
        }
    }
}

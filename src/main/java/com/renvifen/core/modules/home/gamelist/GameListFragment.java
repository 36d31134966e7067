/*
 * Drives the home screen list of games: it loads game summaries and suggested opponents, shows
 * them through a list adapter with a header and pull-to-refresh, and turns taps on list entries,
 * header buttons and menu items into intents for other screens. update() fires two asynchronous
 * requests that fill the shared gameList, and it only finishes once both have answered;
 * updateComplete then clears the updating flag and refreshes the adapter on the UI thread. While
 * games are added, finished ones can start an end-of-game screen, at most one per resume, which is
 * queued or dropped depending on the paused flag and the tablet drawer. Opening a server game goes
 * through loadGame, which picks the target screen and waits for the GameController to load the
 * game before starting it. The lifecycle pairs each setup with its release: the event bus in
 * onCreateView and onDestroyView, the load listener and purchasing managers in onResume and
 * onPause, and the banner and shade controller in onDestroy.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.cydero.core.EventBusCallable;
import com.cydero.viewutils.adapters.ModelDrivenBaseAdapter;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameController;
import com.renvifen.core.modules.game.GameCreatePrompt;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.AbstractHomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteFragment;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.notification.LocalNotificationController;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.views.ShadeViewPromptController;
import com.renvifen.core.widgets.EnergyMeterView;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements three callback roles so other objects call straight back into the fragment:
 * pull-to-refresh through onRefreshStarted, list entry actions through onPlay, onNudge, onRematch
 * and the rest, and game loading through onGameLoaded.
 */
public class GameListFragment extends BaseFragment implements OnRefreshListener, GameListEntryView.OnGameListEntryActionListener, GameController.LoadGameListener {

    private static final String TAG = GameListFragment.class.getCanonicalName();
    /**
     * Request code used when showEndOfGameOverlay starts the end-of-game screen for a result.
     */
    public static final int GAME_LIST_ADAPTER_REQUEST_CODE = 2;
    /**
     * Passed as the Intents.RETURN_ACTION extra when facebookListener opens the Facebook invite
     * screen.
     */
    public static final int RETURN_TO_GAME_LIST = 100;
    /**
     * Set in onViewCreated to the most recent fragment whose view was created;
     * killOverlayAndShades reaches the activity and the shade controller through it.
     */
    private static GameListFragment instance;
    /**
     * Backing list for the adapter, holding both game summaries and suggested users; update()
     * clears and refills it, and it is a synchronized list because callbacks from both requests in
     * update() add to it.
     */
    List<GameListEntry> gameList;
    /**
     * Used by onNudge to turn the remaining milliseconds into whole minutes and then whole hours.
     */
    private static final int MINUTES_PER_HOUR = 60;
    private static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
    /**
     * Equals 86,400,000 milliseconds.
     */
    public static final long NUDGE_TIMEOUT = 60 * 60 * 24 * 1000;  // 24 hours

    /**
     * Cap on finished games kept by populateGamesList; in-progress games are never dropped by it.
     */
    protected static final int MAXIMUM_COMPLETED_GAMES = 10;

    /**
     * Keys shared by getHeaderMap and buildActionListenerMap; the header views receive these maps
     * and find their click listeners by these strings.
     */
    public static final String ACTION_LISTENER_NEW_GAME = "new game";
    public static final String ACTION_LISTENER_SETTINGS = "settings";
    public static final String ACTION_LISTENER_ACHIEVEMENT = "achievement";
    public static final String ACTION_LISTENER_STORE = "store";
    public static final String ACTION_LISTENER_BONUS = "bonus";
    public static final String ACTION_LISTENER_FACEBOOK = "facebook";
    public static final String ACTION_LISTENER_HELP = "help";
    public static final String ACTION_LISTENER_SHARE = "share";
    public static final String ACTION_ENERGY = "energy";

    public static final String ACTION_LISTENER_SINGLE_PLAYER = "singleplayer";
    public static final String ACTION_LISTENER_TOURNAMENTS = "tournaments";
    public static final String ACTION_LISTENER_STANDINGS = "standings";

    /**
     * Stats is only wired into the attached header map, not into the header view map.
     */
    public static final String ACTION_LISTENER_STATS = "stats";

    RelativeLayout homeLayout;
    RelativeLayout homeBannerLayout;
    /**
     * Created lazily by getShadeViewPromptController and set back to null by killOverlayAndShades,
     * so the next request builds a fresh one.
     */
    private ShadeViewPromptController shadeViewPromptController = null;
    View gameListFragmentShade;

    //used in attached header view
    GameListAttachedHeaderView attachedHeaderView;
    /**
     * Listeners for the attached header; buildActionListenerMap fills it in onCreateView, before
     * onViewCreated hands it to fillAttachedHeader.
     */
    Map<String, View.OnClickListener> listenerMap = new HashMap<String, View.OnClickListener>();

    /**
     * True between onPause and onResume; showEndOfGameOverlay drops overlays while it is set.
     */
    private boolean paused;
    /**
     * Guards update() against overlapping runs; only updateComplete clears it, after both requests
     * have answered.
     */
    private boolean updating;
    private GameController gameController;
    private GameListHeaderView headerView;
    /**
     * Limits end-of-game screens to one per resume: it is set when one is started and cleared in
     * onResume.
     */
    private boolean isGameOverShown;
    /**
     * Game ids whose end-of-game screen this fragment has already started, so a later refresh does
     * not show it twice.
     */
    private final Set<String> shownGameOverIds = new HashSet<String>();
    /**
     * Holds a single game whose overlay was held back while the tablet drawer was closed; onResume
     * replays it, and a later game replaces an earlier one.
     */
    private GenericGameSummary queuedGameOver;
    /**
     * Last cached list shown by update(), kept so the fresh results can remove those entries
     * before adding their own.
     */
    List<GenericGameSummary> cachedGames;
    private ModelDrivenBaseAdapter adapter;
    private ListView listView;
    private MoPubView mopubBanner;
    private AbstractHomeActivity activity;
    /**
     * Both purchasing managers are created and initialized in onResume and destroyed in onPause;
     * energyListener passes them to FastTrack.
     */
    private GenericPurchasingManager purchasingManager;
    private CyderoPurchasingManager cyderoManager;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add the game list menu through onCreateOptionsMenu and
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This event bus registration is undone in onDestroyView.
        registerForEvents();
        // The attached header map must be filled here, before onViewCreated passes it to the
        // attached header view.
        buildActionListenerMap();
        return inflater.inflate(R.layout.home_gamelist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instance = this;
        try {
            // If the fragment is not attached, the rest of the setup is skipped, leaving the list,
            // the adapter and the controller unset.
            activity = (AbstractHomeActivity) getCheckedActivity();
        } catch (BaseFragment.FragmentException fe) {
            Timber.e("Unattached activity");
            return;
        }
        // API versions above 2 use the bridge controller; 2 and below use the V2 controller.
        if (Config.API_VERSION > 2) {
            gameController = BridgeGameController.getInstance();
        } else {
            gameController = V2GameController.getInstance();
        }
        Application.getAnalytics().log(Analytics.MENU_show);

        listView = view.findViewById(R.id.gameList);

        // This is the Pull to Refresh layout
        pullToRefreshLayout = view.findViewById(R.id.ptrLayout);

        // Setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(this).setup(pullToRefreshLayout);

        // The lists are created before the adapter, which is given gameList and shows whatever
        // update() puts into it.
        gameList = Collections.synchronizedList(new ArrayList<>());
        cachedGames = Collections.synchronizedList(new ArrayList<>());
        // The header is inflated without a parent and handed to the adapter factory, together with
        // gameList and this fragment as the entry action listener; its buttons get the map from
        // getHeaderMap.
        headerView = (GameListHeaderView) getLayoutInflater(savedInstanceState).inflate(R.layout.home_gamelist_header, null, false);
        headerView.fillData(getHeaderMap());
        adapter = GameListAdapterFactory.newInstance(activity, headerView, gameList, this);
        listView.setAdapter(adapter);
        // Starts the first load as soon as the adapter is attached.
        update();

        attachedHeaderView = view.findViewById(R.id.attachedHeaderView);
        attachedHeaderView.fillAttachedHeader(listenerMap);

        mopubBanner = view.findViewById(R.id.mopubBanner);
        homeLayout = view.findViewById(R.id.homeBaseLayout);
        homeBannerLayout = view.findViewById(R.id.homeBannerLayout);
        gameListFragmentShade = view.findViewById(R.id.gameListFragmentShade);

        // With ads on, the placeholder banner from the layout only donates its layout params; it
        // is removed, and AdManager places its own banner in the same container. With ads off, the
        // placeholder is destroyed and the banner strip is hidden.
        if (AdController.adsEnabled()) {
            ViewGroup.LayoutParams bannerParams = mopubBanner.getLayoutParams();
            homeBannerLayout.removeView(mopubBanner);
            AdManager.placeBanner(getActivity(), homeBannerLayout, bannerParams);
        } else {
            mopubBanner.destroy();
            homeBannerLayout.setVisibility(View.GONE);
        }

        // On large tablets the activity's launch intent is handled here as well, so a friend-join
        // or tournament-invite extra on it still produces its prompt.
        if (Config.isLargeTablet() && getActivity() != null && getActivity().getIntent() != null) {
            onNewIntent(getActivity().getIntent());
        }
    }

    // builds the action/listener map handed to the header view
    private Map<String, View.OnClickListener> getHeaderMap() {
        // The new game key here maps to newGameListener, which skips the FlowManager step that
        // plusButtonListener runs for the attached header.
        Map<String, View.OnClickListener> actionListenersMap = new HashMap<>();
        actionListenersMap.put(ACTION_LISTENER_ACHIEVEMENT, achievementsListener);
        actionListenersMap.put(ACTION_LISTENER_BONUS, bonusRollsListener);
        actionListenersMap.put(ACTION_LISTENER_FACEBOOK, facebookListener);
        actionListenersMap.put(ACTION_LISTENER_HELP, helpListener);
        actionListenersMap.put(ACTION_LISTENER_NEW_GAME, newGameListener);
        actionListenersMap.put(ACTION_LISTENER_SETTINGS, settingsListener);
        actionListenersMap.put(ACTION_LISTENER_STORE, storeListener);
        actionListenersMap.put(ACTION_LISTENER_SHARE, shareListener);
        actionListenersMap.put(ACTION_ENERGY, energyListener);
        actionListenersMap.put(ACTION_LISTENER_SINGLE_PLAYER, singlePlayerListener);
        actionListenersMap.put(ACTION_LISTENER_TOURNAMENTS, tournamentsListener);
        actionListenersMap.put(ACTION_LISTENER_STANDINGS, standingsListener);
        return actionListenersMap;
    }


    /**
     * Reloads the list from two asynchronous sources, games and suggested users. Each callback
     * sets its own slot in the loaded array, and whichever answers second calls updateComplete, so
     * the update still finishes if either source fails. A call made while an update is running
     * does nothing.
     */
    public void update() {
        if (!updating) {
            updating = true;
            // Clearing first means the entries from the previous load disappear before the new
            // ones arrive.
            gameList.clear();
            final boolean[] loaded = new boolean[2];
            GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
                @Override
                public void onGetGames(List<GenericGameSummary> games) {
                    // Cached entries are removed before the fresh games are added, so those games
                    // are not listed twice; suggested users that were already added stay in the
                    // list.
                    gameList.removeAll(cachedGames);
                    populateGamesList(games);
                    loaded[0] = true;
                    if (loaded[0] && loaded[1]) {
                        updateComplete();
                    }
                }

                @Override
                public void onCachedGames(List<GenericGameSummary> games) {
                    // Cached games are shown only while the list is still empty; if suggested
                    // users arrived first, the cache is skipped and the list waits for the fresh
                    // games.
                    if (gameList.isEmpty()) {
                        cachedGames = games;
                        populateGamesList(cachedGames);
                    }
                }

                @Override
                public void onFailure() {
                    loaded[0] = true;
                    if (loaded[0] && loaded[1]) {
                        updateComplete();
                    }
                }
            });
            SuggestedUsersManager.getInstance().fetchSuggestedUsers(new GameDataSource.OnGetSuggestedUsersListener() {
                @Override
                public void onSuggestedUsers(List<SuggestedUser> users) {
                    gameList.addAll(users);
                    loaded[1] = true;
                    if (loaded[0] && loaded[1]) {
                        updateComplete();
                    }
                }

                @Override
                public void onFailure() {
                    loaded[1] = true;
                    if (loaded[0] && loaded[1]) {
                        updateComplete();
                    }
                }
            });

            // Go grab the tournaments info and stash it
            if (TournamentController.tournamentsEnabled()) {
                TournamentController.getInstance().populateFromServer(true);
            }
        }
    }

    /**
     * Filters the games in order, keeping every in-progress game and the first ten finished ones.
     * With twelve finished games the counter reaches 11 on the eleventh, which is above the cap,
     * so the eleventh and twelfth are dropped. Kept games that ask for an end-of-game overlay go
     * to showEndOfGameOverlay before all kept games are appended to gameList.
     */
    private void populateGamesList(List<GenericGameSummary> games) {
        List<GenericGameSummary> tempGames = new ArrayList<>();
        int gameOverCount = 0;
        for (GenericGameSummary game : games) {
            gameOverCount += game.isGameOver() ? 1 : 0;
            if (gameOverCount > MAXIMUM_COMPLETED_GAMES && game.isGameOver()) {
                // skip
            } else {
                tempGames.add(game);
            }
        }
        games = tempGames;

        for (GenericGameSummary game : games) {
            if (game.shouldShowEndOfGameOverlay()) {
                showEndOfGameOverlay(game);
            }
        }
        gameList.addAll(games);
    }

    /**
     * Clears the updating flag on the calling thread, then stops the pull-to-refresh spinner and
     * refreshes the adapter on the UI thread, since the list views may only be touched there.
     */
    private void updateComplete() {
        updating = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the refreshing state false
                pullToRefreshLayout.setRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Runs on the UI thread and starts the end-of-game screen for a result, at most once per game
     * id and once per resume. It drops games already shown, tournament or rejected games, and any
     * game while paused. On a large tablet with a sliding drawer that reports itself closed, the
     * game is queued for onResume instead.
     */
    private void showEndOfGameOverlay(final GenericGameSummary game) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isGameOverShown || shownGameOverIds.contains(game.getGameId())
                        || !shouldShowEndOfGameOverlayForGameSummary(game)) {
                    return;
                }

                // A null drawer state is treated like an open drawer and falls through to the
                // paused check.
                if (Config.isLargeTablet() && Config.useSlidingDrawer()) {
                    Boolean isDrawerOpen = HomeTabletActivity.getInstance().isDrawerOpen();
                    if (isDrawerOpen != null && !isDrawerOpen) {
                        queuedGameOver = game;
                        return;
                    }
                }

                if (paused) {
                    return;
                }
                // Both markers are set before the screen starts, so later calls in the same resume
                // return early.
                isGameOverShown = true;
                shownGameOverIds.add(game.getGameId());
                Intents.Builder gameOverIntent = new Intents.Builder("gameOver.VIEW");
                gameOverIntent.add("game.id", game.getGameId());
                activity.startActivityForResult(gameOverIntent.toIntent(), GAME_LIST_ADAPTER_REQUEST_CODE);
            }
        });
    }

    /**
     * Tournament games and rejected games never get the end-of-game overlay.
     */
    private boolean shouldShowEndOfGameOverlayForGameSummary(@NotNull GenericGameSummary gameSummary) {
        return !gameSummary.isTournament()
                && gameSummary.getStatus() != GenericGameSummary.REJECTED;
    }

    /**
     * Builds the listener map used in getting action/listener pairs for the attached header view
     */
    private void buildActionListenerMap() {
        // Unlike getHeaderMap, the new game key here maps to plusButtonListener, and stats is
        // added; existing entries for these keys are overwritten.
        if (listenerMap == null) listenerMap = new HashMap<String, View.OnClickListener>();
        listenerMap.put(ACTION_LISTENER_ACHIEVEMENT, achievementsListener);
        listenerMap.put(ACTION_LISTENER_NEW_GAME, plusButtonListener);
        listenerMap.put(ACTION_LISTENER_STATS, statsButtonListener);
    }

    /**
     * Each listener below builds an intent for the named screen and starts it from the host
     * activity, logging analytics events where shown.
     */
    protected final OnClickListener settingsListener = new OnClickListener() {
        public void onClick(View v) {
            Intents.Builder builder = new Intents.Builder("settings.VIEW");
            activity.startActivity(builder.toIntent());
            Application.getAnalytics().log(Analytics.MENU_settings, new Params().put("device", Build.MODEL));
        }
    };
    protected final OnClickListener newGameListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder newGame = new Intents.Builder("newGameMenu.VIEW");
            activity.startActivity(newGame.toIntent());
        }
    };
    protected final OnClickListener achievementsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder achievements = new Intents.Builder("achievements.VIEW");
            activity.startActivity(achievements.toIntent());
        }
    };
    protected final OnClickListener storeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_store);
            Intents.Builder builder = new Intents.Builder("store.VIEW");
            activity.startActivity(builder.toIntent());
            Application.getAnalytics().log(Analytics.PURCH_store_shown, new Params().put("source", "home"));
        }
    };
    protected final OnClickListener bonusRollsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder inviteIntent = new Intents.Builder("incentivizedInvite.VIEW").add("inviteContext", InviteContext.DiceInviteThing);
            activity.startActivity(inviteIntent.toIntent());
            Application.getAnalytics().log(Analytics.MENU_free_currency);
        }
    };
    protected final OnClickListener helpListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder help = new Intents.Builder("help.VIEW");
            activity.startActivity(help.toIntent());
            Application.getAnalytics().log(Analytics.MENU_help);
        }
    };
    protected final OnClickListener shareListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_share);
            Picture picture = new Picture(R.string.share_message, R.drawable.promo_facebook_photo_share, R.string.general_share_filename);
            ViralityManager.generalShare(activity, picture);
        }
    };
    /**
     * If Facebook is already authenticated, it goes straight to the invite screen. Otherwise it
     * connects first and, on success, invalidates the options menu before navigating; a cancelled
     * connect only logs.
     */
    protected final OnClickListener facebookListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_facebook);
            if (FacebookHelper.getInstance().isAuthenticated()) {
                navigateToInvite();
            } else {
                FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {

                        try {
                            getCheckedActivity().invalidateOptionsMenu();
                        } catch (FragmentException e) {
                            Timber.e("ERROR");
                        }

                        navigateToInvite();
                    }

                    @Override
                    public void onCancel() {
                        Timber.d("Connect canceled");
                    }
                }, ConnectContext.INVITE_FRIENDS);
            }
        }

        // Opens the Facebook multi-invite screen in the main-menu invite context with incentives
        // disabled, passing RETURN_TO_GAME_LIST as its return action.
        private void navigateToInvite() {
            Intents.Builder builder = new Intents.Builder("incentivizedMultiInvite.VIEW")
                    .add("inviteContext", InviteContext.MainMenu);
            builder.add("inviteType", IncentivizedMultiInviteFragment.InviteType.FACEBOOK);
            builder.add(Intents.RETURN_ACTION, RETURN_TO_GAME_LIST);
            builder.add("disableIncentives", true);

            activity.startActivity(builder.toIntent());
        }
    };

    /**
     * Opens the aid inbox; it never reads its view argument, which lets onOptionsItemSelected call
     * it with null.
     */
    protected final OnClickListener inboxListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_facebook);
            Intents.Builder builder = new Intents
                    .Builder("aidInbox.VIEW")
                    .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom",
                            AidInboxFragment.SurfacedFrom.MAIN_MENU);
            activity.startActivity(builder.toIntent());
        }
    };

    /**
     * Ignores taps while the view is disabled. Otherwise it starts the fast-track mini store with
     * both purchasing managers and disables the tapped view, so a second tap does nothing until
     * something enables the view again. It needs onResume to have run, because the managers are
     * set there.
     */
    protected final OnClickListener energyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isEnabled()) {
                return;
            }

            FastTrack.doFastTrack(activity, purchasingManager, cyderoManager,
                    new IntentHandler() {
                        @Override
                        public boolean handleIntent(Intent intent) {

                            activity.startActivity(intent);

                            return true;
                        }
                    },
                    FastTrack.FastTrackLayout.UI_PRESENTATION_MINI_STORE,
                    Enums.IapContext.FAST_TRACK_OPTION_5);

            v.setEnabled(false);
        }
    };

    /**
     * Opens the game screen flagged as single-player, with no game id.
     */
    protected final OnClickListener singlePlayerListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
            gameIntent.add("game.isSinglePlayer", true);
            activity.startActivity(gameIntent.toIntent());
        }

    };

    /**
     * Runs the tournament-button flow hook before opening the tabbed tournament screen;
     * standingsListener below runs the same hook before opening standings.
     */
    protected final OnClickListener tournamentsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityTournamentButtonPressed, null, activity);

            Intents.Builder tournamentsIntent = new Intents.Builder("tournamentV2Tabbed.VIEW");
            activity.startActivity(tournamentsIntent.toIntent());
        }
    };

    private final OnClickListener standingsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityTournamentButtonPressed, null, activity);

            Intents.Builder standingsIntent = new Intents.Builder("standings.VIEW");
            activity.startActivity(standingsIntent.toIntent());
        }
    };

    /**
     * Goes through getCheckedActivity, so a detached fragment logs the exception instead of
     * starting the screen.
     */
    private View.OnClickListener statsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.Builder statsIntent = new Intents.Builder("stats.VIEW");
            try {
                getCheckedActivity().startActivity(statsIntent.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e,"FragmentException");
            }
        }
    };

    private View.OnClickListener plusButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs the plus-button flow hook, then opens the same new game menu as
            // newGameListener.
            FlowManager.execute(Flow.InjectionPoint.HomeActivityPlusButtonPressed, null, getActivity());

            Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
            try {
                getCheckedActivity().startActivity(builder.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e,"FragmentException");
            }
        }
    };

    @Override
    public void onAction(String action, Bundle extras) {
        // Chat changes and new-turn pushes trigger a reload, but only after onViewCreated has
        // built the adapter.
        if (adapter != null && ("com.renvifen.core.chat.CHAT_CHANGE_EVENT".equals(action) || "com.renvifen.core.push.NEW_TURN".equals(action))) {
            update();
        }
    }

    /* Lifecycle Methods */

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        // Clearing this lets one end-of-game screen be shown again during this resume.
        isGameOverShown = false;

        // Announces the main menu to event bus subscribers each time the fragment resumes.
        Application.getEventBus().post(new MainMenuShownEvent((BaseActivity) getActivity()));

        // Fresh purchasing managers are created on every resume, matching their destruction in
        // onPause.
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.initialize(activity, activity, new DefaultPurchasingListener());
        cyderoManager = new CyderoPurchasingManager();
        cyderoManager.initialize(activity, activity, new DefaultPurchasingListener());

        // showEndOfGameOverlay keeps its own reference to the game, so the field can be cleared
        // straight away; the overlay checks still apply when the posted runnable runs.
        if (queuedGameOver != null) {
            showEndOfGameOverlay(queuedGameOver);
            queuedGameOver = null;
        }

        // Registered while the fragment is visible so onGameLoaded can refresh the rows;
        // unregistered in onPause.
        gameController.registerLoadGameListener(this);

        // Showing the list clears pending notifications and dismisses the currency recharge
        // reminder.
        NotificationController.clearNotifications();
        (new LocalNotificationController()).dismiss(getActivity(), LocalNotificationType.CurrencyRecharge);

        try {
            ViralityManager.showViralityPromptIfAppropriate(getCheckedActivity());
        } catch (FragmentException fee) {
            Timber.e(fee, "Failed to get checked activity");
        }

        if (StoreHelper.isAnythingOnSale()) {
            Application.getEventBus().post(new StoreOnSaleEvent());
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: purchasingManager and cyderoManager are only set after a resume.
        paused = true;

        gameController.unregisterLoadGameListener(this);

        purchasingManager.destroy();
        cyderoManager.destroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the event bus registration from onCreateView.
        unregisterForEvents();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the placed banner, the placeholder and any shade controller; the null checks
        // cover views that were never looked up because onViewCreated returned early.
        AdManager.removeBanner(homeBannerLayout);
        if (mopubBanner != null) {
            mopubBanner.destroy();
        }
        if (homeBannerLayout != null) {
            homeBannerLayout.removeAllViews();
        }
        if (shadeViewPromptController != null) {
            shadeViewPromptController.destroy();
        }
    }

    /* Other Methods */

    @Override
    public void onNewIntent(Intent intent) {
        // A friend-join push is recognised by a non-zero sender id together with a sender name;
        // both are needed before the create-game prompt is shown.
        if (intent != null && intent.getLongExtra("social.senderId", 0) != 0 && intent.getStringExtra("social.senderName") != null) {
            String name = intent.getStringExtra("social.senderName");
            long userId = intent.getLongExtra("social.senderId", 0);
            GameCreatePrompt.getDefaultCreatePrompt(getActivity(), userId, name,
                    Enums.StartContext.FriendJoinPush).show();
        }

        // A tournament invite asks for confirmation: yes enters the tournament with the deep-link
        // start context, maybe later only closes the dialog, and the invite text fills the message
        // template. A detached fragment skips the dialog silently.
        if (intent != null && intent.getBooleanExtra("tournament.invite", false)) {
            try {
                final Activity activity = getCheckedActivity();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TournamentController.getInstance().enterTournament((BaseActivity) activity, Enums.StartContext.TournamentDeepLink);
                    }
                });
                alertDialog.setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setTitle(R.string.tournament_challenge_title);
                alertDialog.setMessage(activity.getString(R.string.tournament_challenge_message_template, intent.getStringExtra("invite.text")));
                alertDialog.show();
            } catch (FragmentException ignored) {
            }

        }
    }

    /* Event Handlers */

    @Override
    public void onPlay(GenericGameSummary game) {
        // skeeball games that were rejected or resigned are not opened from the list
        if (Config.GAME == Enums.Games.SKEEBALL && (game.getStatus() == GenericGameSummary.REJECTED || game.getStatus() == GenericGameSummary.RESIGNED)) {
            return;
        }

        // On large tablets the game pane may already show this game; if the controller's summary
        // matches both its id and its version, the tap is ignored, while a newer version is loaded
        // again.
        GenericGameSummary summary = gameController.getGameSummary();
        if (Config.isLargeTablet()
                && summary != null
                && summary.getGameId().equals(game.getGameId())
                && summary.getVersion() == game.getVersion()) {
            return; // Do nothing - already loaded
        }
        if (game == null) {
            Timber.e("Unexpected null game in onClick");
            return;
        }
        loadGame(game);
    }

    @Override
    public void onNudge(GenericGameSummary game, long timeLeft) {
        // A positive timeLeft is the wait, in milliseconds, before a nudge is allowed.
        if (timeLeft > 0) {
            // Nudging isn't allowed yet, show how long to wait.
            int minutesLeft = (int) (timeLeft / MILLISECONDS_PER_MINUTE);
            // Division truncates: 5,400,000 ms gives 90 minutes and 1 hour, shown as one hour;
            // 2,700,000 ms gives 45 minutes and 0 hours, so it is shown in minutes; under a minute
            // shows 0 minutes.
            int hoursLeft = minutesLeft / MINUTES_PER_HOUR;
            Resources res = Application.getContext().getResources();
            String time;
            if (hoursLeft > 0) {
                time = res.getQuantityString(R.plurals.hour, hoursLeft, hoursLeft);
            } else {
                time = res.getQuantityString(R.plurals.minute, minutesLeft, minutesLeft);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(res.getString(R.string.nudge_can_nudge_in_x, time))
                    .setCancelable(true)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Send the nudge!
            GameDataSource.nudge(game, activity);
            // Records the nudge time locally as now.
            game.setLastNudge(new Date(new Date().getTime()));
        }
    }

    @Override
    public void onRematch(final GenericGameSummary game) {
        // Creates a new game against this game's opponent, found relative to the current user's
        // id, and opens it as a non-local game once it is created; a failed create does nothing.
        Media.play(R.raw.new_game_click);
        CreateGameDataSource.createGame(game.getOpponentUserId(prefs.getUserId()), true, new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                loadGame(gameId, false);
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            }
        }, Enums.StartContext.RematchList);
    }

    @Override
    public void onEnterTournament(GenericGameSummary game) {
        // Both onEnterTournament overloads ignore their argument and open tournament entry with
        // the main-menu start context.
        TournamentController.getInstance().enterTournament(activity,
                Enums.StartContext.TournamentMainMenu);
    }

    @Override
    public void onDelete(final GenericGameSummary game) {
        // Deletion runs only after confirmation, and the list reloads straight after deleteGame is
        // called.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.game_list_remove_game_prompt)
                .setCancelable(true)
                .setPositiveButton(R.string.game_list_remove_game_confirmation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        GameDataSource.deleteGame(game, true);
                        GameListFragment.this.update();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onStartGame(SuggestedUser user) {
        // Creates a game with the suggested user under the Unknown start context and opens it once
        // created; a failure is ignored.
        CreateGameDataSource.createGame(user.getId(), true, new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                loadGame(gameId, false);
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            }
        }, Enums.StartContext.Unknown);
    }

    @Override
    public void onEnterTournament(SuggestedUser user) {
        TournamentController.getInstance().enterTournament(activity,
                Enums.StartContext.TournamentMainMenu);
    }

    /* Subroutines */

    protected void loadGame(GenericGameSummary game) {
        // Phantom games only get an explanatory dialog; all others are opened with their local,
        // tournament and game-over flags.
        if (game.isPhantom()) {
            AlertDialog.Builder alertDialogBuilder = (new AlertDialog.Builder(activity))
                    .setTitle(R.string.game_list_phantom_dialog_title)
                    .setMessage(R.string.game_list_phantom_dialog_message)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            loadGame(game.getGameId(), game.isLocal(), game.isTournament(), game.isGameOver());
        }
    }

    protected void loadGame(String gameId, boolean isLocalGame) {
        // Shorthand for a game that is neither a tournament game nor over, used after creating a
        // game.
        loadGame(gameId, isLocalGame, false, false);
    }

    protected void loadGame(String gameId, boolean isLocalGame, boolean isTournamentGame, boolean isGameOver) {
        // Local games start the game screen at once. Other games are first loaded through the
        // controller, and the chosen screen starts only when loading succeeds; a large tablet
        // first interrupts the bridge controller.
        if (Config.isLargeTablet()) {
            BridgeGameController.getInstance().requestInterrupt();
        }

        Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
        intentBuilder.add("game.id", gameId);

        if (isLocalGame) {
            intentBuilder.add("game.isLocal", true);
            activity.startActivity(intentBuilder.toIntent());
        } else {
            // Routing for server games: an active tournament game opens the game screen marked as
            // a tournament. A finished one opens the game screen for dice on large tablets, the
            // tournament post-game screen for skeeball, and the general post-game screen
            // otherwise. A non-tournament game opens the plain game screen.
            if (isTournamentGame && !isGameOver) {
                intentBuilder.add("game.isTournament", true);
            } else if (isTournamentGame && isGameOver) {
                // Finished tournament games go to a post-game screen, except dice on large tablets.
                if (Config.GAME == Enums.Games.DICE && Config.isLargeTablet()) {
                    intentBuilder.add("game.isTournament", true);
                } else if (Config.GAME == Enums.Games.SKEEBALL) {
                    intentBuilder = new Intents.Builder("tournamentsV2PostGame.VIEW");
                } else {
                    intentBuilder = new Intents.Builder("postGame.VIEW");
                }
                // The id is added here because the two post-game branches replace the builder.
                intentBuilder.add("game.id", gameId);
            }
            final Intent intent = intentBuilder.toIntent();
            // Getter callback to navigate once the game is successfully loaded
            GameController.LoadGameListener loadGameListener = new GameController.LoadGameListener() {
                @Override
                public void onGameLoaded() {
                    activity.startActivity(intent);
                    gameController.unregisterLoadGameListener(this);
                }

                @Override
                public void onTurnPosted() {
                }

                @Override
                public void onFailedToLoad(FailureReason reason) {
                    gameController.unregisterLoadGameListener(this);
                    SafeToast.show(R.string.an_error_occurred_please_try_again, Toast.LENGTH_SHORT);
                    adapter.notifyDataSetChanged();
                }
            };

            // Registered before loadGameById, so the result of this request is not missed.
            gameController.registerLoadGameListener(loadGameListener);
            gameController.loadGameById(gameId);
        }
    }

    void killOverlayAndShades() {
        // Resets the overlay on the instance's activity, then removes and destroys the shades,
        // creating a shade controller first if none exists. The field is nulled so
        // getShadeViewPromptController builds a new one next time.
        OverlayManager overlay = OverlayManager.getOverlay(instance.getActivity());
        if (overlay != null) {
            overlay.reset();
        }
        ShadeViewPromptController shadeViewPromptController = instance.getShadeViewPromptController();
        shadeViewPromptController.removeShades();
        shadeViewPromptController.destroy();
        this.shadeViewPromptController = null;
    }

    ShadeViewPromptController getShadeViewPromptController() {
        // Builds the controller lazily over homeLayout with the prompt shade color, so it must not
        // be called before onViewCreated has set homeLayout.
        if (shadeViewPromptController == null) {
            int promptShadeColor = Application.getContext().getResources().getColor(R.color.prompt_shade_color);
            shadeViewPromptController = new ShadeViewPromptController(homeLayout, promptShadeColor);
        }
        return shadeViewPromptController;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gamelist_menu, menu);
        MenuItem aidInbox = menu.findItem(R.id.menu_aid_inbox);
        if (aidInbox != null) {
            // The aid inbox item is shown only when the mutable aid-requesting setting is on;
            // invalidating the menu runs this check again.
            aidInbox.setVisible(Settings.getMutableBoolean(R.bool.aid_requesting_enabled));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem achievementsItem = menu.findItem(R.id.menu_achievements);
        int numToClaim = AchievementManager.getInstance().countReadyForCompletion();
        // Shows the claim variant of the achievements icon whenever at least one achievement is
        // ready; AchievementEvent invalidates the menu so this runs again.
        if (numToClaim > 0) {
            achievementsItem.setIcon(R.drawable.main_menu_icon_awards_claim);
        } else {
            achievementsItem.setIcon(R.drawable.main_menu_icon_awards);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other item goes to the base class.
        boolean result = true;
        int i = item.getItemId();
        if (i == R.id.menu_achievements) {
            Intents.Builder achievements = new Intents.Builder("achievements.VIEW");
            try {
                getCheckedActivity().startActivity(achievements.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e,"FragmentException");
            }
        } else if (i == R.id.menu_aid_inbox) {
            inboxListener.onClick(null);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Inner event posted on the event bus from onResume, carrying the host activity so subscribers
     * can act on the main menu screen.
     */
    public class MainMenuShownEvent {
        private BaseActivity activity;

        public MainMenuShownEvent(BaseActivity activity) {
            this.activity = activity;
        }

        public BaseActivity getActivity() {
            return activity;
        }
    }

    /* Event Bus Methods */

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryEvent inventoryEvent) {
        if (adapter != null) {
        }
    }

    @EventBusCallable
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        // Rebuilding the menu reruns onCreateOptionsMenu, which updates the visibility of the aid
        // inbox item.
        activity.invalidateOptionsMenu();
    }

    public GameListHeaderView getGameListHeaderView() {
        return headerView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // energyListener disables the view it was tapped from; for WORDWARS, regaining window
        // focus enables the energy meter view again, if the activity has one.
        if (hasFocus) {
            // Re-enable the energy meter once the window regains focus.
            if (Config.GAME == Enums.Games.WORDWARS && activity != null) {
                EnergyMeterView energyMeterView = (EnergyMeterView) activity.findViewById(R.id.energy_meter);
                if (energyMeterView != null) {
                    energyMeterView.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onGameLoaded() {
        // While an update is running the refresh is skipped, because updateComplete notifies the
        // adapter anyway.
        if (!updating) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onTurnPosted() {
    }

    @Override
    public void onFailedToLoad(FailureReason reason) {

    }

    @EventBusCallable
    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        // The achievements icon depends on how many achievements are ready, so the menu is
        // rebuilt; a detached fragment is ignored.
        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {

        }
    }

    //inherited from OnRefreshListener
    @Override
    public void onRefreshStarted(View view) {
        // If an update is already running this does nothing, and the spinner stops when that
        // update completes.
        update();
    }
}

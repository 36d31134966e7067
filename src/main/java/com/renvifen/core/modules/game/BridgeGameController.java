package com.renvifen.core.modules.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydero.core.EventBusCallable;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.bridge.BridgeCommandClient;
import com.renvifen.bridge.BridgeData;
import com.renvifen.bridge.BridgeData.BridgeMessage;
import com.renvifen.bridge.CoreReadyDto;
import com.renvifen.bridge.DownloadContentDto;
import com.renvifen.bridge.DownloadedContentDto;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.bridge.ShowIapDto;
import com.renvifen.bridge.ShowViewDto;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.achievements.datasource.AchievementCompleteDto;
import com.renvifen.core.modules.achievements.datasource.AchievementSummaryDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.CoreAchievementsDto;
import com.renvifen.core.modules.blobs.BlobManager;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.chat.ChatRoom;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.CommandBuilder;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.game.api.v3.MultiplayerTurnConfigBuilder;
import com.renvifen.core.modules.game.api.v3.TurnConfigBuilder;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.gamelist.GameListManager;
import com.renvifen.core.modules.newGameMenu.api.v3.GameGetRequest;
import com.renvifen.core.modules.phantom.PhantomController;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.singleplayer.SinglePlayerController;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerLevelMetaData;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.social.Picture;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Serves as the bridge's command client, since the constructor registers itself with the shared
 * JavaBridge, and as the GameController whose load, pause and loadGameById drive Unity for
 * multiplayer games. The fields below are shared by every callback, so each method reads the
 * current game and readiness at the moment it runs, not when a request was started.
 */
public class BridgeGameController extends GameController implements BridgeCommandClient, GameClient {
    /**
     * Delay between enqueue retries while the bridge is not ready; there is no retry limit, so a
     * message waits for as long as readiness takes.
     */
    private static final long BRIDGE_NOT_READY_RETRY_MS = 150;
    /**
     * Storage key set to true each time load sends a multiplayer game to a ready bridge.
     */
    public static final String LAST_PLAYED_GAME_IS_MULTIPLAYER_KEY = "lastPlayedGameIsMultiplayer";


    /**
     * Carries no data; onGameSceneLoaded posts one on the application event bus whenever Unity
     * reports that its scene has loaded.
     */
    public static class SceneLoadedEvent {
    }

    private static BridgeGameController instance;

    /**
     * Created on the first call and reused afterwards. The constructor is also public, and any
     * instance built directly registers itself with the shared bridge the same way.
     */
    public static BridgeGameController getInstance() {
        if (instance == null) {
            instance = new BridgeGameController();
        }
        return instance;
    }

    public enum GameMode {
        Multiplayer,
        SinglePlayer
    }

    /**
     * Decides where turn callbacks go: in SinglePlayer, onEndTurn, onAdjustInventory,
     * onShowResignDialog and doInterruptTurn hand off to singlePlayerController. load resets it to
     * Multiplayer whenever it receives a non-null game, so setMode(SinglePlayer) only holds if it
     * comes after the last multiplayer load.
     */
    private GameMode mode = GameMode.Multiplayer;

    /**
     * When true, doInterruptTurn drops multiplayer interrupt state instead of saving it.
     * loadPhantomGameById and every successful load response set it; load clears it once the game
     * has been sent to a ready bridge.
     */
    protected boolean preventInterruptSave = false;

    /**
     * Set by initialize and cleared by destroy. getCheckedActivity turns a null here into a
     * FragmentException, which most callers catch before skipping their dialog or navigation.
     */
    @Nullable
    private OverlayableActivity activity;
    private JavaBridge bridge;
    /**
     * True only between onReady and onBridgeDown. Methods that check it drop their message while
     * it is false; enqueue keeps retrying until it becomes true.
     */
    private boolean isBridgeReady;

    private Handler handler;

    /**
     * Records which harness command toggleHarness sent last; it starts false, so the first toggle
     * shows the harness.
     */
    private boolean harnessShowing;
    private IntentHandler intentHandler;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;

    @Nullable
    private Game game;

    /**
     * Id of the game whose server fetch or phantom load is in progress. loadGameById and
     * loadPhantomGameById skip a repeat request for the same id, and doInterruptTurn ignores
     * interrupts for it. load and the NEW_TURN push handling reset it to null.
     */
    private String currentlyLoading;

    private Runnable goHome;
    private GenericPurchasingManager purchasingManager;
    private GenericPurchasingListener purchasingListener;

    /**
     * Reference count for the event-bus registration: registerForEvents registers only on the step
     * from 0 to 1, and unregisterForEvents unregisters only on the step from 1 to 0.
     */
    private int notificationRegistrationRetainCount;

    private SinglePlayerController singlePlayerController;

    /**
     * Until initialize runs, the intent handler is a placeholder that handles nothing, so
     * navigation requests from bridge callbacks are dropped, and activity stays null.
     */
    public BridgeGameController() {
        preventInterruptSave = false;
        // A Handler built without a Looper argument binds to the calling thread's Looper, so the
        // instance must be created on a thread that has one. Every runnable posted below runs on
        // that thread.
        handler = new Handler();
        intentHandler = new IntentHandler() {
            @Override
            public boolean handleIntent(Intent intent) {
                return false;
            }
        };
        bridge = JavaBridge.getSharedBridge();
        // From here on the shared bridge delivers Unity's commands to this object, even before
        // initialize has supplied an activity.
        bridge.setBridgeCommandClient(this);
        isBridgeReady = false;

        harnessShowing = false;

        showingAd = false;

        // Passed to FlowManager.execute when the tutorial ends. It reads the intentHandler field
        // when it runs, so it uses whichever handler is current at that moment.
        goHome = new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(new Intents.Builder("home.VIEW").toIntent());
            }
        };
        purchasingListener = new GenericPurchasingListener() {
            @Override
            public void onPurchasingSupported(boolean supported) {
                // Each purchasing callback first turns Unity lifecycle calls back on, undoing the
                // disable that onPurchaseCommodity applies before a Google purchase, whatever the
                // outcome.
                UnityGameFragment.enableUnityLifecycleCalls();
                if (!supported) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Application.getContext(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(List<StoreCommodity> commodities) {
                UnityGameFragment.enableUnityLifecycleCalls();
                // After a completed purchase the inventory is pushed to Unity;
                // sendInventoryToUnity drops it if the bridge is not ready yet.
                sendInventoryToUnity();
            }

            @Override
            public void onError() {
                UnityGameFragment.enableUnityLifecycleCalls();
                // Posting through the handler makes the toast run on the constructor's thread,
                // whichever thread invokes the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(final int code, final String localizedMessage) {
                UnityGameFragment.enableUnityLifecycleCalls();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 15011 gets the insufficient-funds message. Otherwise the server's
                        // localized message is used, and the generic error only when it is null.
                        if (code == 15011) {
                            Toast.makeText(Application.getContext(), R.string.purchasing_stars_insufficient_funds, Toast.LENGTH_SHORT).show();
                        } else  if(localizedMessage!= null) {
                            Toast.makeText(Application.getContext(), localizedMessage, Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                UnityGameFragment.enableUnityLifecycleCalls();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Application.getContext(), R.string.purchasing_cancelled, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        notificationRegistrationRetainCount = 0;

        // The single-player controller shares the same bridge. Its loading callbacks show and hide
        // the spinner over the current activity, which is null before initialize.
        singlePlayerController = new SinglePlayerController(bridge);
        singlePlayerController.setListener(new SinglePlayerController.Loading() {
            @Override
            public void onLoadingStarted(String message) {
                SpinnerHelper.showSpinner(activity, message);
            }

            @Override
            public void onLoadingStopped() {
                SpinnerHelper.hideSpinner();
            }
        });
    }

    /**
     * Must run before purchases, dialogs or navigation can work, and before destroy, which uses
     * the broadcast manager set here. Each call adds one to the event-bus retain count, so
     * initialize and destroy are meant to be called in pairs.
     */
    public void initialize(OverlayableActivity parent, IntentHandler intentHandler) {
        this.activity = parent;
        this.intentHandler = intentHandler;

        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.initialize(activity, activity, purchasingListener);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(parent);
        // Three push actions and the chat change action are routed to onAction. Only NEW_TURN and
        // CHAT_CHANGE_EVENT have branches there, so NEW_MESSAGE and ADMIN_MESSAGE reach onAction
        // but match neither branch.
        IntentFilter f = new IntentFilter();
        f.addAction("com.renvifen.core.push.NEW_TURN");
        f.addAction("com.renvifen.core.push.NEW_MESSAGE");
        f.addAction("com.renvifen.core.push.ADMIN_MESSAGE");
        f.addAction("com.renvifen.core.chat.CHAT_CHANGE_EVENT");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Bundle extras = intent.getExtras();
                onAction(action, extras);
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, f);

        registerForEvents();
        // On large tablets the idle screen is requested right away; showIdleScreen drops the
        // request if Unity has not reported ready yet.
        if (Config.isLargeTablet()) {
            showIdleScreen();
        }
    }

    public void setMode(GameMode mode) {
        this.mode = mode;
    }

    public GameMode getMode() {
        return mode;
    }

    /**
     * Acts on local broadcasts only when they concern the loaded game: chat changes from its
     * opponent refresh Unity's unread counts, and a new-turn push for its id reloads it from the
     * server.
     */
    private void onAction(String action, Bundle extras) {
        if ("com.renvifen.core.chat.CHAT_CHANGE_EVENT".equals(action)) {
            if (game == null) {
                return;
            }
            // Only chat events whose sender is this game's opponent count. The read action and the
            // unread-incremented action both resend the unread counts, and the unread case also
            // fetches the room's messages.
            if (game.getOpponentUserId() == extras.getLong("com.renvifen.core.chat.extra.senderid")) {
                if ("com.renvifen.core.chat.action.messagesread".equals(extras.getString("com.renvifen.core.chat.action"))) {
                    sendChat();
                }
                if ("com.renvifen.core.chat.action.unreadincremented".equals(extras.getString("com.renvifen.core.chat.action"))) {
                    sendChat();
                    ChatRoom room = ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId());
                    room.getMessages();
                }
            }
        }

        if ("com.renvifen.core.push.NEW_TURN".equals(action) &&
                extras != null &&
                extras.containsKey("game.id") &&
                game != null) {
            String gameId = extras.getString("game.id");
            if ((gameId != null) && (gameId.equals(game.getGameId()))) {
                // Cleared first because loadGameById skips an id equal to currentlyLoading. For
                // example, while a fetch for g1 is still marked as in progress, a push for g1
                // would otherwise send no request at all.
                currentlyLoading = null;
                loadGameById(game.getGameId());
                // The end-of-turn overlay is hidden because the game is about to be replaced by
                // the reloaded turn.
                EndOfTurnOverlayFragment.hide();
            }
        }
    }

    /**
     * Releases what initialize acquired and clears the activity and the phantom controller. Game,
     * mode and bridge readiness are left as they are, so a later initialize resumes with the same
     * game.
     */
    public void destroy() {
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        unregisterForEvents();
        activity = null;
        phantomController = null;
        // From here on, bridge callbacks that navigate through intentHandler do nothing until
        // initialize supplies a new handler.
        clearIntentHandler();
    }

    public void clearIntentHandler() {
        intentHandler = new IntentHandler() {
            @Override
            public boolean handleIntent(Intent intent) {
                return false;
            }
        };
    }

    /**
     * Unlike the methods that check isBridgeReady and drop their message, this one keeps a message
     * until the bridge is ready. It reposts itself every BRIDGE_NOT_READY_RETRY_MS with no retry
     * limit, then sends directly once ready; when the send comes from a retry, it runs on the
     * handler's thread.
     */
    public void enqueue(final BridgeData message) {
        if (!isBridgeReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(message);
                }
            }, BRIDGE_NOT_READY_RETRY_MS);
        }
        else {
            bridge.sendBridgeData(message);
        }
    }

    /*------------------------------*/
    /* Client                       */
    /*------------------------------*/

    public boolean onBackPressed() {
        // Always returns true, so the caller treats the back press as handled. Before Unity is
        // ready, back leaves Unity and asks for an app exit on large tablets. With no game while a
        // flow is running, it asks whether to skip the tutorial. Otherwise Unity receives the back
        // press.
        if (!isBridgeReady) {
            Timber.d("onBackPressed - doDismissUnity");
            doDismissUnity(true);
        }
        else if (this.game == null &&
                FlowManager.isFlowRunning() &&
                activity != null) {
            // Keep going only closes the dialog. Skip ahead logs the skip, shows a notice and runs
            // onEndTutorial, which relies on the activity checked just above.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.tutorial_back_prompt)
                    .setPositiveButton(R.string.tutorial_back_prompt_keep_going, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //noop
                        }
                    }).setNegativeButton(R.string.tutorial_back_prompt_skip_ahead, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip);
                            Toast.makeText(activity, R.string.skip_the_tutorial, Toast.LENGTH_LONG).show();
                            onEndTutorial();
                        }
                    })
                    .show();
        }
        else {
            Timber.d("onBackPressed - COMMAND_UNITY_BACK_BUTTON_PRESSED");
            bridge.sendBridgeData(new BridgeData(BridgeMessage.COMMAND_UNITY_BACK_BUTTON_PRESSED));
            // With the sliding drawer layout, the home tablet activity's drawer is opened too, but
            // only when that activity exists.
            if (Config.useSlidingDrawer()) {
                HomeTabletActivity homeTabletActivity = HomeTabletActivity.getInstance();
                if (homeTabletActivity != null) {
                    homeTabletActivity.openDrawer();
                }
            }
        }

        return true;
    }

    /**
     * Dropped, not queued, when the bridge is not ready. The achievement event handler at the end
     * of the class calls it for completed goals.
     */
    public void sendAchievementComplete(final AchievementWithProgressDto achievement) {
        if (isBridgeReady) {
            BridgeData<GenericTurnResults, AchievementCompleteDto> message = new BridgeData<>(BridgeMessage.COMMAND_UNITY_ACHIEVEMENT_COMPLETE);
            message.setConfig(new AchievementCompleteDto(achievement));
            bridge.sendBridgeData(message);
        }


    }

    /*------------------------------*/
    /* Accessors                    */
    /*------------------------------*/

    @Nullable
    public Game getGame() {
        return game;
    }

    /**
     * Asks Unity to interrupt the current turn; pause uses it when a game is loaded. Dropped when
     * the bridge is not ready.
     */
    public void requestInterrupt() {
        if (isBridgeReady) {
            bridge.sendBridgeData(new BridgeData<>(BridgeMessage.REQUEST_UNITY_INTERRUPT_TURN));
        }
    }

    /**
     * The idle-screen config carries only the split-view flag, which is set for large tablets.
     * Dropped when the bridge is not ready.
     */
    public void showIdleScreen() {
        if (isBridgeReady) {
            BridgeData<GenericTurnResults, GenericTurnConfig> message = new BridgeData<>(BridgeMessage.COMMAND_UNITY_SHOW_IDLE_SCREEN);
            message.setConfig(new GenericTurnConfig());
            message.getConfig().setUseSplitView(Config.isLargeTablet());
            bridge.sendBridgeData(message);
        }
    }

    /**
     * Queued through enqueue, so a view requested before Unity is ready is shown once it reports
     * ready.
     */
    public void showView(String view) {
        BridgeData<GenericTurnResults, ShowViewDto> data = new BridgeData<>(BridgeMessage.COMMAND_UNITY_SHOW_VIEW);
        data.setConfig(new ShowViewDto(view));
        enqueue(data);
    }

    public void showSinglePlayer() {
        singlePlayerController.showSinglePlayer();
    }


    /*------------------------------*/
    /* Bridge Commands              */
    /*------------------------------*/

    /**
     * Notify the client to load an ad into the ad cache.
     */
    @Override
    public void onPreloadAd() {
        // Forwards Unity's request to start caching an interstitial ad.
        AdManager.latePrecacheInterstitialAd();
    }

    /**
     * Both interrupt callbacks share doInterruptTurn, which decides whether the reported state is
     * saved.
     */
    @Override
    public void onInterruptRound(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {

        doInterruptTurn(config, state, results);
    }

    /**
     * Replies with CORE_READY every time Unity reports ready, but only the first report sets
     * isBridgeReady and loads the current game. A repeated report is logged as an error and the
     * game is not sent again.
     */
    @Override
    public void onReady() {
        if (bridge != null) {
            //send ready back to unity with a java dto named CoreReadyDto
            BridgeData<GenericTurnResults, CoreReadyDto> message = new BridgeData<>(BridgeMessage.COMMAND_UNITY_CORE_READY);
            message.setConfig(new CoreReadyDto());
            bridge.sendBridgeData(message);

            if (isBridgeReady) {
                Application.getAnalytics().log(new Throwable("Unity sent COMMAND_CLIENT_READY message more than once in a session."));
            }
            else {
                isBridgeReady = true;

                // load only stores a game that arrives before readiness; calling it here with that
                // stored game sends it now. With a null game, load only clears state.
                load(game);
            }
        }
    }

    /**
     * After this, guarded sends are dropped and enqueue waits again until the next onReady.
     */
    public void onBridgeDown() {
        isBridgeReady = false;
    }

    @Override
    public void onShowIAP(@Nullable final ShowIapDto dto) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                if (dto != null || FastTrack.isFastTrackEnabled()) {
                    try {
                        CyderoPurchasingManager cyderoPurchasingManager = new CyderoPurchasingManager();
                        cyderoPurchasingManager.initialize(activity, activity, purchasingListener);

                        FastTrack.FastTrackLayout layout = null;
                        if (dto != null) {
                            layout = dto.getStoreLayout();
                        }
                        // getCheckedActivity throws when activity is null; the catch leaves
                        // success false, so the store fallback below still runs.
                        success = FastTrack.doFastTrack(getCheckedActivity(), purchasingManager,
                                cyderoPurchasingManager, intentHandler, layout, Enums.IapContext.IN_GAME);
                    } catch (BaseFragment.FragmentException e) {
                    }
                }
                // The store is opened through intentHandler with the in-game context, and both the
                // menu event and the store-shown event are logged with unity as the source.
                if (!success) {
                    Application.getAnalytics().log(Analytics.MENU_store);
                    Intents.Builder builder = new Intents.Builder("store.VIEW")
                            .add("store.startContext", Enums.IapContext.IN_GAME);
                    intentHandler.handleIntent(builder.toIntent());
                    Application.getAnalytics().log(Analytics.PURCH_store_shown,
                            new Params().put("source", "unity"));
                }
            }
        });
    }

    @Override
    public void onDismissUnity() {
        doDismissUnity();
    }

    /**
     * Multiplayer turns are logged for analytics while a flow is running and then posted through
     * playTurn; single-player turns go to singlePlayerController. The virality turn count is
     * recorded in both modes.
     */
    @Override
    public void onEndTurn(GenericTurnConfig config, GenericTurnResults data) {
        if (mode == GameMode.Multiplayer) {
            if (FlowManager.isFlowRunning()) {
                Params p = new Params();
                // RoundNumber is the stored ROUND_OCCURRED count plus one, and Score is the last
                // entry of the scores. For example, a count of 2 with scores [10, 25] logs
                // RoundNumber 3 and Score 25; an empty scores array logs no Score.
                p.put("RoundNumber", LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") + 1);
                if (data.getScores().length > 0) {
                    p.put("Score", data.getScores()[data.getScores().length - 1]);
                }
                Application.getAnalytics().log(Analytics.MIXPANEL_finished_round, p);
            }
            playTurn(config, data);
        }
        else {
            singlePlayerController.onEndTurn(config, data);

        }
        ViralityManager.recordTurn();
    }

    /**
     * In multiplayer, collected items are applied with the game id as their reference. Nothing
     * happens when the list is null or empty or when no game is loaded.
     */
    @Override
    public void onAdjustInventory(final GenericTurnResults results) {
        if (mode == GameMode.SinglePlayer) {
            singlePlayerController.onAdjustInventory(results);
        }
        else {
            List<InventoryLineItem> items = results.getInventoryCollected();
            if (items != null && items.size() != 0) {
                String referenceId = null;
                if (game != null) {
                    referenceId = game.getGameId();
                }

                if (referenceId != null) {
                    InventoryManager.getInstance().adjustInventory(items, referenceId);
                }
            }
        }


    }

    /**
     * Picks the purchasing manager that handles the commodity. An sku that StoreHelper does not
     * know becomes a new StoreCommodity holding only that sku. A manager of the same class as the
     * default is replaced by the default instance, which initialize already set up; a manager of
     * any other class is initialized here first.
     */
    @Override
    public void onPurchaseCommodity(final GenericTurnResults results) {
        try {
            String sku = results.getPurchaseCommodity();
            StoreCommodity commodity = StoreHelper.getCommodity(sku);
            if (commodity == null) {
                commodity = new StoreCommodity(sku);
            }
            GenericPurchasingManager purchasingManager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);

            // Requires initialize to have run, because this.purchasingManager is only set there.
            // If the activity is missing, the catch at the end abandons the purchase without any
            // message.
            if (purchasingManager.getClass() != this.purchasingManager.getClass()) {
                purchasingManager.initialize(getCheckedActivity(), getCheckedActivity(), purchasingListener);
            }
            else {
                purchasingManager = this.purchasingManager;
            }

            purchasingManager.setContext(Enums.IapContext.IN_GAME);
            // Google purchases suspend Unity lifecycle calls, and every purchasingListener
            // callback turns them back on.
            if (purchasingManager instanceof GooglePurchasingManager) {
                UnityGameFragment.disableUnityLifecycleCalls();
            }
            purchasingManager.purchase(commodity);
        } catch (BaseFragment.FragmentException e) {
        }
    }

    @Override
    public void onTrackEvent(final GenericTurnResults data) {
        if (data.getAnalytics() != null) {
            Application.getAnalytics().log(data.getAnalytics());
        }
    }

    /**
     * Runs doInterruptTurn first, which saves or ignores the state, then leaves Unity. The exit
     * flag is true only without the sliding drawer, and doDismissUnity honours it only on large
     * tablets.
     */
    @Override
    public void onInterruptTurnAndDismiss(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        doInterruptTurn(config, state, results);
        doDismissUnity(!Config.useSlidingDrawer());
    }

    /**
     * Does nothing without a loaded game. Phantom games get an information dialog instead of chat;
     * other games open the chat screen for the opponent, with the user as recipient and the
     * opponent as sender.
     */
    @Override
    public void onShowChat() {
        if (game != null) {
            if (game.isPhantom()) {
                try {
                    final Activity activity = getCheckedActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.phantom_game_chat_dialog_title)
                                    .setMessage(R.string.phantom_game_chat_dialog_message)
                                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                    });
                } catch (BaseFragment.FragmentException exception) {
                    // oh well
                }
                return;
            }

            Preferences prefs = Preferences.getInstance();
            String gameId = game.getGameId();
            long myUserId = prefs.getUserId();
            long opponentUserId = game.getOpponentUserId(myUserId);
            final String opponentUserName = game.getOpponentName(myUserId);

            final Intents.Builder launchBuilder = new Intents.Builder("chat.VIEW");
            launchBuilder.add("game.id", gameId)
                    .add("com.renvifen.core.push.recipientId", myUserId)
                    .add("com.renvifen.core.push.senderId", opponentUserId)
                    .add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, opponentUserName);

            // As with most intentHandler calls here, the navigation is posted to the handler
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    intentHandler.handleIntent(launchBuilder.toIntent());
                }
            });

        }
    }

    /**
     * Hides the overlay, shows the idle screen for minigolf, and then runs the end-of-tutorial
     * flow injection point on the handler thread with goHome. Without an activity none of this
     * runs; only an error is logged.
     */
    @Override
    public void onEndTutorial() {
        try {
            final OverlayableActivity checkedActivity = getCheckedActivity();
            checkedActivity.hideOverlay();
            if (Config.GAME == Enums.Games.MINIGOLF) {
                showIdleScreen();
            }

            // as a catch all, send the one shot send ever analytic event for finishing the tutorial
            if (LimitedEvent.isFirst("nuf_tutorial_finish")) {
                Application.getAnalytics().log(Analytics.HELP_tutorial_finish);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FlowManager.execute(Flow.InjectionPoint.UnityGameFragmentOnEndTutorial, goHome, activity);
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "TEXT");
        }
    }

    /**
     * The three overlay callbacks are ignored while a flow is running; otherwise they change the
     * end-of-turn overlay on the activity's UI thread.
     */
    @Override
    public void onMinimizeOverlay() {
        if (!FlowManager.isFlowRunning()) {
            try {
                OverlayableActivity checkedActivity = getCheckedActivity();
                checkedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EndOfTurnOverlayFragment.minimize();
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                Timber.e(e, "ignoring onMinimizeOverlay");
            }
        }
    }

    @Override
    public void onMaximizeOverlay() {
        if (!FlowManager.isFlowRunning()) {
            try {
                OverlayableActivity checkedActivity = getCheckedActivity();
                checkedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EndOfTurnOverlayFragment.maximize();
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                Timber.e(e, "ignoring onMaximizeOverlay");
            }
        }
    }

    /**
     * Shown only for a loaded non-tournament game: the end-of-game type when the game is over, the
     * end-of-turn type otherwise, and maximized in both cases. game is read when the runnable
     * runs, not when the callback arrives.
     */
    @Override
    public void onShowOverlay() {
        if (!FlowManager.isFlowRunning()) {
            try {
                OverlayableActivity checkedActivity = getCheckedActivity();
                checkedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (game != null && !game.isTournament()) {
                            if (game.isGameOver()) {
                                EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_GAME, game);
                            }
                            else {
                                EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_TURN, game);
                            }
                            EndOfTurnOverlayFragment.maximize();
                        }
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                Timber.e(e, "ignoring onShowOverlay");
            }
        }
    }

    /**
     * Unity's scene-loaded notice is passed on through the application event bus to any
     * subscriber.
     */
    @Override
    public void onGameSceneLoaded() {
        Application.getEventBus().post(new SceneLoadedEvent());
    }

    /**
     * True only for a loaded tournament game with nothing paid for entry whose current turn
     * appears in the comma-separated tournament_turns_to_show_ads setting. For example, with the
     * setting 2,5 a current turn of 5 returns true and a turn of 3 returns false.
     */
    private boolean shouldShowTournamentAd() {
        if (game == null ||
                !game.isTournament() ||
                game.getTournamentPricePaid() > 0) {
            return false;
        }

        String turnsToShowAdsString = Settings.getMutableString(R.string.tournament_turns_to_show_ads);
        String[] turnsToShowAds = turnsToShowAdsString.split(",");
        if(turnsToShowAds.length == 0) {
            return false;
        }

        int currentTurn = game.getCurrentTurn();
        for(String showAdString : turnsToShowAds) {
            // Each entry must be a plain integer. Integer.valueOf throws NumberFormatException for
            // an entry with spaces or for an empty entry, and that exception leaves this method.
            int showAdTurn = Integer.valueOf(showAdString);
            if(showAdTurn == currentTurn) {
                return true;
            }
        }

        return false;

    }

    /**
     * Skipped for phantom games. On the activity's UI thread a promo gets the first chance at the
     * turn end. Only if none shows does an interstitial appear, and not while a flow is running
     * with the nuf_show_ads_enabled resource set to false.
     */
    private void showAd() {
        if (game == null || !game.isPhantom()) {
            try {
                OverlayableActivity checkedActivity = getCheckedActivity();
                checkedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean didShow = false;
                        try {
                            didShow = PromoController.onTurnEnd(getCheckedActivity());
                        } catch (BaseFragment.FragmentException e) {
                            //noop
                        }

                        if (!didShow) {
                            if ((FlowManager.isFlowRunning()) &&
                                    (!Application.getContext().getResources().getBoolean(R.bool.nuf_show_ads_enabled))) {
                                Timber.d("Skipping ad show during NUF");
                            }
                            else {
                                AdManager.showInterstitialAd();
                            }
                        }
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                Timber.e(e, "ignoring onShowAd");
            }
        }
    }

    /**
     * Skeeball opens the v2 tournament post-game screen; other games open the standard one. The
     * tournament list is refreshed, Unity is dismissed, and then the post-game navigation is
     * posted. doDismissUnity posts its home navigation first, so the handler runs home before the
     * post-game screen, and the game id is read before doDismissUnity clears game.
     */
    private void showEndOfTournament() {
        if (game != null) {
            Intents.Builder postGameIntentBuilder;
            if (Config.GAME == Enums.Games.SKEEBALL) {
                postGameIntentBuilder = new Intents.Builder("tournamentsV2PostGame.VIEW");
            } else {
                postGameIntentBuilder = new Intents.Builder("postGame.VIEW");
            }
            postGameIntentBuilder.add("game.id", game.getGameId());
            TournamentController.getInstance().populateFromServer(true);
            doDismissUnity(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    intentHandler.handleIntent(postGameIntentBuilder.toIntent());
                }
            });
        }
    }

    /**
     * For a tournament game, a finished game goes to the end-of-tournament screen, and an
     * unfinished one shows an ad only on the configured free-entry turns. Other games always go to
     * showAd, which itself skips phantom games. Nothing happens without a game.
     */
    @Override
    public void onShowAd() {
        if (game != null) {
            if (game.isTournament()) {
                if (game.isGameOver()) {
                    showEndOfTournament();
                } else if (shouldShowTournamentAd()) {
                    showAd();
                }
            }
            else {
                showAd();
            }
        }
    }

    /**
     * Single-player resigns are delegated, and tournament games are restarted instead of
     * forfeited. In multiplayer a toast refuses the forfeit when another player is to move. With
     * no game loaded the dialog still appears, and its OK button then only logs and leaves Unity.
     */
    @Override
    public void onShowResignDialog() {
        if (mode == GameMode.SinglePlayer) {
            singlePlayerController.onShowResignDialog();
        } else if (game != null && game.isTournament()){
            restartTournament();
        } else {
            long userId = Preferences.getInstance().getUserId();
            if (game != null && game.getCurrentPlayerId() != userId){
                SafeToast.show(R.string.forfeit_wrong_turn, Toast.LENGTH_SHORT);
                return;
            }
            final String msg = Application.getContext().getResources().getString(R.string.confirm_forfeit);
            try {
                // The dialog is built here but created and shown on the activity's UI thread
                // below, and its buttons run on that thread.
                AlertDialog.Builder builder = new AlertDialog.Builder(getCheckedActivity());
                builder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(R.string.general_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // OK resigns locally, posts the end-turn commands, tells
                                        // Unity it will be dismissed and then leaves Unity.
                                        if(game != null) {
                                            game.resignGame();
                                            sendResignOrDecline(game);
                                        } else {
                                            Timber.e("onShowResignDialog called before game loaded");
                                        }
                                        bridge.sendBridgeData(new BridgeData<>(
                                                BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY));
                                        doDismissUnity();
                                    }
                                });
                builder.setNegativeButton(R.string.general_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            } catch (final BaseFragment.FragmentException noActivity) {
                Timber.e(noActivity, "ignoring onShowResignDialog");
            }
        }
    }

    /**
     * Gets the entry decision from TournamentController and answers each of its four outcomes with
     * a dialog or a direct start. None of them runs when no activity is available.
     */
    private void restartTournament() {
        final BaseActivity activity;
        try {
            activity = getCheckedActivity();
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "no checked activity available");
            return;
        }
        TournamentController.getInstance().enterTournament(activity, new TournamentController.CanEnterTournamentHandler() {
            @Override
            public void onNoTournamentAvailable() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.tournament_unavailable_title)
                        .setMessage(R.string.tournament_unavailable_message);
                showAlertDialog(builder);
            }

            @Override
            public void onTournamentFree() {
                // With no game to give up, a free re-entry starts at once without confirmation.
                // With a game, the restart dialog resigns that game first.
                if (game == null) {
                    TournamentController.getInstance().startTournamentGameWithoutPrompt(activity, Enums.StartContext.TournamentReentry);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.tournament_confirmation_restart_title));
                    builder.setMessage(activity.getString(R.string.tournament_confirmation_restart_free_message));
                    builder.setPositiveButton(activity.getString(R.string.restart), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SpinnerHelper.showSpinner(activity);
                            // The spinner is shown before the resign so it covers both the resign
                            // request and the tournament start that follows.
                            if (game != null) {
                                game.resignGame();
                                sendResignOrDecline(game);
                            }
                            Params params = new Params().put("price", 0);
                            Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_accept, params);
                            TournamentController.getInstance().startTournamentGameWithoutPrompt(activity, Enums.StartContext.TournamentReentry);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Params params = new Params().put("price", 0);
                            Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_cancel, params);
                        }
                    });
                    showAlertDialog(builder);
                }
            }

            @Override
            public void onSufficientCurrency(final int entryCost, int grandPrize) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.tournament_confirmation_restart_title));
                // The message receives the entry cost and the currency name for that amount; an
                // entry cost of 50, for example, is shown with the name returned for 50.
                builder.setMessage(activity.getString(R.string.tournament_confirmation_restart_message, entryCost, Config.CURRENCY.getName(entryCost)));
                builder.setPositiveButton(activity.getString(R.string.restart), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SpinnerHelper.showSpinner(activity);
                        if (game != null) {
                            game.resignGame();
                            sendResignOrDecline(game);
                        }
                        Params params = new Params().put("price", entryCost);
                        Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_accept, params);
                        try {
                            TournamentController.getInstance().startTournamentGameWithoutPrompt(getCheckedActivity(), Enums.StartContext.TournamentReentry);
                        } catch (BaseFragment.FragmentException e) {
                            Timber.e(e, "No checked activity available");
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Params params = new Params().put("price", entryCost);
                        Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_cancel, params);
                    }
                });
                showAlertDialog(builder);
            }

            @Override
            public void onInsufficientCurrency(final int currencyShortfall) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The shortfall is negated for display, so a shortfall passed as -30 appears as
                // 30, and the currency name is taken for the amount 100. OK starts the store
                // activity directly rather than through intentHandler.
                builder.setMessage(activity.getString(R.string.tournament_insufficient_currency, currencyShortfall * -1, Config.CURRENCY.getName(100)));
                builder.setPositiveButton(R.string.general_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intents.Builder builder = new Intents.Builder("store.VIEW");
                                activity.startActivity(builder.toIntent());
                            }
                        });
                builder.setNegativeButton(R.string.general_maybe_later,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                showAlertDialog(builder);
            }
        });
    }

    /**
     * Shows any builder on the activity's UI thread. Without an activity the dialog is skipped and
     * an error is logged.
     */
    private void showAlertDialog(final AlertDialog.Builder builder) {
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "No checked activity available");
        }
    }

    /**
     * Progress is ignored while a flow is running. Otherwise it is tracked under the current game
     * id, or under a null id when no game is loaded.
     */
    @Override
    public void onTrackAchievementProgress(final ProgressDto data) {
        if (!FlowManager.isFlowRunning()) {
            AchievementManager.getInstance().track(game == null ? null : game.getGameId(), data);
        }
    }

    /**
     * Sends the completed and active goals; it sends nothing while a flow is running, and unlike
     * the other guarded sends it does not check isBridgeReady.
     */
    @Override
    public void onRequestAchievementSummary() {
        if (!FlowManager.isFlowRunning()) {
            BridgeData<GenericTurnResults, AchievementSummaryDto> message = new BridgeData<>(BridgeMessage.COMMAND_UNITY_ACHIEVEMENT_SUMMARY);
            ArrayList<AchievementWithProgressDto> achievementList = new ArrayList<>();
            achievementList.addAll(AchievementManager.getInstance().getCompletedAndActiveGoals());
            message.setConfig(new AchievementSummaryDto(achievementList));
            bridge.sendBridgeData(message);

        }
    }

    /**
     * Both dialog buttons leave Unity; the first one also closes the dialog explicitly.
     */
    @Override
    public void onPromptUpgrade() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Update.showUpdateDialog(getCheckedActivity(),
                            Application.getContext().getString(R.string.update_to_play),
                            Application.getContext().getString(R.string.update_button_go_to_store),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    doDismissUnity();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    doDismissUnity();
                                }
                            }
                    );
                } catch (BaseFragment.FragmentException e) {
                    Timber.e(e, "ignoring onPromptUpgrade");
                }
            }
        });
    }

    /**
     * Both modes pass a non-null payload, so onShowIAP always tries the fast-track flow here;
     * single player asks for the mini-store layout.
     */
    @Override
    public void onShowEarnCurrencyPrompt() {
        ShowIapDto payload;
        if (mode == GameMode.SinglePlayer) {
            payload = new ShowIapDto(FastTrack.FastTrackLayout.UI_PRESENTATION_MINI_STORE);
        }
        else {
            payload = new ShowIapDto();
        }
        onShowIAP(payload);
    }

    @Override
    public void onPromptInternalError() {
        // The toast is posted to the handler, while the dismissal starts at once; the dismissal's
        // own home navigation is posted after the toast, so it runs later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Application.getContext(), R.string.bridge_internal_error, Toast.LENGTH_SHORT).show();
            }
        });
        doDismissUnity();
    }



    @Override
    public void onShowAchievements() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(new Intents.Builder("achievements.VIEW").toIntent());
            }
        });
    }


    @Override
    public void onShowDeviceStats() {
        // Opens stats for the signed-in user, adding the game id only when a game is loaded.
        Intents.Builder builder = new Intents.Builder("stats.VIEW");
        builder.add("user.id", Preferences.getInstance().getUserId());
        if (game != null) {
            builder.add("game.id", game.getGameId());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(builder.toIntent());
            }
        });
    }

    @Override
    public void onShowOpponentStats() {
        // Needs a loaded game, because both the opponent id and the game id come from it.
        if (game != null) {
            final Intents.Builder builder = new Intents.Builder("stats.VIEW");
            builder.add("user.id", game.getOpponentUserId(Preferences.getInstance().getUserId()));
            builder.add("game.id", game.getGameId());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    intentHandler.handleIntent(builder.toIntent());
                }
            });
        }

    }

    @Override
    public void onCreateGame(final CreateGameDto createGameDto) {
        // Starts the requested single-player level directly when there is no next level, when the
        // next level is not in progress, or when the request is for that same level. Otherwise a
        // dialog lets the user continue the in-progress level or abandon it and play the requested
        // one.
        final Level nextLevel = SinglePlayerManager.getNextLevel();
        if (nextLevel == null ||
                !nextLevel.getStatus().isInProgress() ||
                nextLevel.getId() == createGameDto.getStartLevelRequest().getLevelId()) {
            singlePlayerController.onCreateGame(createGameDto);
        }
        else {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getCheckedActivity());
                alertDialogBuilder.setTitle(Settings.getMutableString(R.string.you_are_playing).replace("$greatName", nextLevel.getName()));
                alertDialogBuilder.setMessage(Settings.getMutableString(R.string.resign_game_and_play_new_level)
                        .replace("$levelName", createGameDto.getStartLevelRequest().getLevelName()));
                alertDialogBuilder.setPositiveButton(Settings.getMutableString(R.string.play_great).replace("$greatName", nextLevel.getName()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                singlePlayerController.startSinglePlayerGame();
                            }
                        });
                alertDialogBuilder.setNegativeButton(Settings.getMutableString(R.string.resign_and_play)
                                .replace("$levelName", createGameDto.getStartLevelRequest().getLevelName()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Abandoning moves a Started level back to Unlocked and any other
                                // in-progress status to Complete. It then deletes the level's
                                // blob, clears the saved turn and refreshes the world before
                                // creating the requested game; each failure path shows the world
                                // instead.
                                LevelStatus newStatus = nextLevel.getStatus() == LevelStatus.Started ?
                                        LevelStatus.Unlocked :
                                        LevelStatus.Complete;

                                SinglePlayerManager.postLevelStatus(nextLevel.getId(), newStatus, new SinglePlayerManager.LevelRequestListener() {
                                    @Override
                                    public void onLevelRequestSuccessful(Level level) {
                                        BlobManager.getInstance().delete(level.getBlobKey(), SinglePlayerController.NOOP_BLOB_REQUEST_LISTENER);
                                        SinglePlayerManager.setSavedTurn(null);

                                        SinglePlayerManager.getWorldFromServer(new SinglePlayerManager.WorldRequestListener() {
                                            @Override
                                            public void onWorldRequestSuccessful() {
                                                singlePlayerController.onCreateGame(createGameDto);
                                            }

                                            @Override
                                            public void onWorldRequestFailed() {
                                                showSinglePlayer();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLevelRequestNoNextLevel() {
                                        showSinglePlayer();
                                    }

                                    @Override
                                    public void onLevelRequestFailed(@Nullable Level level) {
                                        showSinglePlayer();
                                    }
                                });
                            }
                        });

                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }
                });
            } catch (BaseFragment.FragmentException ignored) {
            }
        }
    }

    @Override
    public void onShowPopover() {
        // Only on large tablets that use the sliding drawer, and only when the home tablet
        // activity exists, is the home screen started on that activity's UI thread.
        if (Config.isLargeTablet() && Config.useSlidingDrawer()) {
            final HomeTabletActivity homeTabletActivity = HomeTabletActivity.getInstance();
            if (homeTabletActivity != null) {
                homeTabletActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeTabletActivity.startActivity(new Intents.Builder("home.VIEW").toIntent());
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadContent(final DownloadContentDto downloadContentDto) {
        // Downloads the content with SHA-1 hashing on the handler thread and answers Unity with
        // FINISHED_DOWNLOADING_CONTENT in every outcome: with the output path on success, with no
        // path on failure, and marked as user-cancelled when the progress dialog is cancelled.
        final String contentUrl = downloadContentDto.getContentUrl();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(contentUrl)
                        .withHashingFunction(ContentDownloader.HashingFunction.SHA_1);
                if (activity != null) {
                    // The progress dialog, and with it the cancel path, exists only when an
                    // activity is set. The cancel reply goes through enqueue, while the failure
                    // and success replies are sent directly.
                    downloader.withProgressDialog(activity, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            BridgeData<GenericTurnResults, DownloadedContentDto> message = createBridgeDataForContentDownloadCompletion(downloadContentDto);
                            message.getConfig().setUserCanceled(true);
                            enqueue(message);
                        }
                    });
                }
                downloader.acquire(new ContentDownloader.ContentDownloadListener() {
                    @Override
                    public void onFailure() {
                        sendBridgeMessageForContentDownloadFailure(downloadContentDto);
                    }

                    @Override
                    public void onDownloading() {
                        // noop
                    }

                    @Override
                    public void onReceived(File directory) {
                        sendBridgeMessageForContentDownloadSuccess(downloadContentDto, directory);
                    }
                });
            }
        });
    }

    /*------------------------------*/
    /* Controller overrides         */
    /*------------------------------*/
    @Override
    public void load(Game game) {
        // Stores the game and clears currentlyLoading in every case; a null game stops there. A
        // game that arrives before Unity is ready is only stored, and onReady calls load again
        // later. Otherwise the game's saved bridge data becomes a new-turn or restore-turn
        // message, which is completed with core fields, achievements, settings and chat counts and
        // then sent.
        currentlyLoading = null;
        this.game = game;
        onGameLoaded();
        if (game != null) {
            // Loading any game returns to Multiplayer, even if setMode(SinglePlayer) was called
            // earlier.
            mode = GameMode.Multiplayer;
            if (isBridgeReady) {
                long myUserId = Preferences.getInstance().getUserId();

                // Interrupt saves are allowed again from the moment the game is handed to Unity.
                preventInterruptSave = false;

                Application.getStorage().put(LAST_PLAYED_GAME_IS_MULTIPLAYER_KEY, true);

                BridgeData message;

                // A requested game that is this user's turn and past turn 1 needs confirmation
                // first. Bot challenges skip the dialog and are set to playing locally instead.
                // The confirm dialog calls load again after the user accepts.
                if (game.getStatus() == GenericGameSummary.REQUESTED &&
                        game.getCurrentPlayerId() == myUserId &&
                        game.getCurrentTurn() != 1) {
                    if (game.getStartContext() != Enums.StartContext.BotChallengeRequested) {
                        showConfirmGameDialog(game);
                        return; // Do not continue until user has confirmed playing this match.
                    }
                    else {
                        game.setStatus(GenericGameSummary.PLAYING);
                    }
                }


                // The stored data decides the message: NEW_TURN when another player is to move or
                // when a config exists without state, RESTORE_TURN when it is the user's move and
                // both config and state exist. For example, config plus state on the user's move
                // restores, while the same data on the opponent's move starts a new turn. Any
                // other case keeps the message type parsed from the data.
                message = BridgeData.fromString(game.getGameData());

                if (game.getCurrentPlayerId() != myUserId ||
                        (message.getConfig() != null &&
                                message.getState() == null)) {
                    message.setMessage(BridgeMessage.COMMAND_UNITY_NEW_TURN);
                }
                else {
                    if ((message.getConfig() != null) &&
                            (message.getState() != null)) {
                        message.setMessage(BridgeMessage.COMMAND_UNITY_RESTORE_TURN);
                    }
                }

                // A missing config is replaced by an empty one, so the builder always has a config
                // to fill from the game.
                GenericTurnConfig turnConfig = (GenericTurnConfig) message.getConfig();
                if (turnConfig == null) {
                    turnConfig = new GenericTurnConfig();
                }
                MultiplayerTurnConfigBuilder configBuilder = new MultiplayerTurnConfigBuilder(turnConfig);
                configBuilder.setGame(game);
                configBuilder.setAllCoreFields();
                // Per-game achievement progress is set first from the game and then from the saved
                // results, so when both exist the results' list is the one left in place.
                if (game.getCoreAchievements() != null) {
                    AchievementManager.getInstance().setProgressPerGame(game.getGameId(), game.getCoreAchievements());
                }
                if (message.getResults() != null) {
                    ArrayList<AchievementWithProgressDto> progressPerGame = ((GenericTurnResults) message.getResults()).getCoreAchievements();
                    AchievementManager.getInstance().setProgressPerGame(game.getGameId(), progressPerGame);
                }
                message.setConfig(configBuilder.build());
                // The one sound preference is used for both sound settings.
                boolean soundEnabled = Preferences.getInstance().isSoundEnabled();
                turnConfig.setSoundSettings(soundEnabled, soundEnabled);
                turnConfig.setStartGameContext(game.getStartContext());

                turnConfig.setCurrentTurnIndex(game.getCurrentTurn());
                turnConfig.setUseSplitView(Config.isLargeTablet());

                // The unread count and the unread messages both come from the chat room for this
                // opponent and game, which is looked up once for each value.
                turnConfig.setUnReadMessageCount(ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId()).getUnreadCount());
                turnConfig.setUnreadMessages(ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId()).getUnreadBridgeMessages());

                bridge.sendBridgeData(message);
                // The end-of-turn overlay is hidden only when it is this user's turn and the
                // game is playing or requested.
                if (game.getCurrentPlayerId() == Preferences.getInstance().getUserId() &&
                        (game.getStatus() == GenericGameSummary.PLAYING || game.getStatus() == GenericGameSummary.REQUESTED)) {
                    EndOfTurnOverlayFragment.hide();
                }

                // onGameLoaded runs again after the message has gone to Unity, in addition to the
                // call at the top of load.
                onGameLoaded();
            }
        }
    }

    @Override
    public void pause() {
        // With no game loaded, pausing sends nothing to Unity.
        if (game != null) {
            this.requestInterrupt();
        }
    }

    @Override
    public void startTutorialGame() {
        // The tutorial start goes through enqueue, so it waits for readiness. The skip overlay is
        // added only when an activity is set and the PROMPT_SKIP_TUTORIAL test value is on; skip
        // leaves Unity without exiting, and continue only hides the overlay.
        enqueue(new BridgeData(BridgeMessage.COMMAND_UNITY_START_TUTORIAL));
        if (activity != null &&
                Application.getInstance().getABTestManager().PROMPT_SKIP_TUTORIAL.getValue()) {
            activity.setOverlay(new UnityOverlayView(activity, R.layout.skip_tutorial)
                    .setOnClick(R.id.skipTutorialButton, new Runnable() {
                        @Override
                        public void run() {
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip);
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip_shown,
                                    new Params().put("action", "skip"));

                            doDismissUnity(false);
                        }
                    })
                    .setOnClick(R.id.showTutorialButton, new Runnable() {
                        @Override
                        public void run() {
                            activity.hideOverlay();
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip_shown,
                                    new Params().put("action", "continue"));
                        }
                    })
            );
            activity.showOverlay();
        }
    }

    @Override
    public void showConfirmGameDialog(final Game game) {
        // The idle screen is shown behind this dialog, which cannot be cancelled. Yes confirms the
        // game locally and on the server, then calls load again; No declines, posts the end-turn
        // commands and leaves Unity.
        showIdleScreen();
        String msg = Application.getContext().getResources().getString(R.string.confirm_challenge,
                game.getOpponentName(Preferences.getInstance().getUserId()));
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getCheckedActivity());
            builder.setMessage(msg).setCancelable(false)
                    .setPositiveButton(R.string.general_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    game.confirmGame();
                                    GameManager.confirmGame(game);
                                    // load checks for REQUESTED status again, so the turn is sent
                                    // only if confirmGame has moved the game out of that status;
                                    // otherwise this dialog appears again.
                                    load(game);
                                }
                            });
            builder.setNegativeButton(R.string.general_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            game.declineGame();
                            sendResignOrDecline(game);
                            dialog.dismiss();
                            doDismissUnity();
                        }
                    });

            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring showConfirmGameDialog");
        }
    }

    @Override
    public void onShowWorld() {
        singlePlayerController.showSinglePlayer();
    }

    @Override
    public void onPictureBrag() {
        // Shares the brag image of the last completed level. The level's metadata is resolved
        // through the application, the image is downloaded and decoded from the returned path, and
        // it is wrapped with the processed share caption. A missing level is only logged, and a
        // failed download shares nothing.
        final Level currentLevel = SinglePlayerManager.getLastLevelCompleted();
        if (currentLevel == null) {
            Timber.e("Null current level, but I'm trying to brag");
        } else {
            SinglePlayerLevelMetaData metaData = currentLevel.getMetadataAs(SinglePlayerLevelMetaData.class);
            metaData = Application.getInstance().getSinglePlayerLevelMetaData(metaData);

            final SinglePlayerLevelMetaData finalData = metaData;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContentDownloaderFactory.contentDownloader(finalData.getBragImage())
                            .acquire(new ContentDownloader.ContentDownloadListener() {
                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onDownloading() {
                                }

                                @Override
                                public void onReceived(File directory) {

                                    // BitmapFactory.decodeFile returns null when the file cannot
                                    // be decoded, and that null bitmap is passed on to the
                                    // Picture.
                                    Bitmap bragImage = BitmapFactory.decodeFile(directory.getAbsolutePath());
                                    Picture picture = new Picture(
                                            Application.getInstance().getStringProcessor().process(Settings.getMutableString(R.string.single_player_photo_share_caption)),
                                            bragImage,
                                            "wordly_photo_share.png"
                                    );

                                    String name = currentLevel.getName();
                                    ViralityManager.sharePhoto(
                                            picture,
                                            name,
                                            activity);
                                }
                            });
                }
            });
        }
    }


    /*------------------------------*/
    /* Helpers                      */
    /*------------------------------*/
    public void sendInventoryToUnity() {
        // Sends the full current commodity list as the inventory. It runs after a purchase and on
        // every inventory event, and it is dropped while the bridge is not ready.
        if (isBridgeReady) {
            BridgeData<GenericTurnResults, GenericTurnConfig> inventoryData = new BridgeData<>(BridgeMessage.COMMAND_UNITY_UPDATE_INVENTORY);
            inventoryData.setConfig(new GenericTurnConfig());
            List<InventoryLineItem> items = InventoryManager.getInstance().getCommodities();
            Inventory inventory = new Inventory();
            inventory.setLineItems(items);
            inventoryData.getConfig().setInventory(inventory);
            bridge.sendBridgeData(inventoryData);
        }
    }

    /**
     * Builds a config that holds only app and sound settings; dropped while the bridge is not
     * ready.
     */
    public void sendUpdateSettings() {
        if (isBridgeReady) {
            BridgeData<GenericTurnResults, GenericTurnConfig> message = new BridgeData<>(BridgeMessage.COMMAND_UNITY_UPDATE_SETTINGS);
            GenericTurnConfig config = new TurnConfigBuilder()
                    .setAppSettings()
                    .setSoundSettings()
                    .build();
            message.setConfig(config);
            bridge.sendBridgeData(message);
        }
    }

    /**
     * Works only in test mode with a ready bridge. The flag flips after each send, so successive
     * calls alternate between show and dismiss.
     */
    public void toggleHarness() {
        if (isBridgeReady && Config.isTestMode()) {
            BridgeMessage msg;
            if (harnessShowing) {
                msg = BridgeMessage.COMMAND_UNITY_DISMISS_HARNESS;
            }
            else {
                msg = BridgeMessage.COMMAND_UNITY_SHOW_HARNESS;
            }
            bridge.sendBridgeData(new BridgeData<>(msg));
            harnessShowing = !harnessShowing;
        }
    }

    /**
     * Sends the unread count and unread messages for the current game's chat room; onAction calls
     * it when the opponent's chat changes.
     */
    public void sendChat() {
        if (isBridgeReady) {
            ChatRoom room = ChatManager.getInstance().getRoomForGameSummary(game);
            BridgeData<GenericTurnResults, GenericTurnConfig> unreadCountsMessage = new BridgeData<>(BridgeMessage.COMMAND_UNITY_CHAT_UPDATE);
            GenericTurnConfig config = new GenericTurnConfig();
            config.setUnReadMessageCount(room.getUnreadCount());
            config.setUnreadMessages(room.getUnreadBridgeMessages());
            unreadCountsMessage.setConfig(config);
            bridge.sendBridgeData(unreadCountsMessage);
        }
    }

    /**
     * Checks in order. Single player delegates; then the interrupt is ignored when saves are
     * blocked or when the loaded game is the one being fetched; then a finished game is not saved.
     * Everything else, including a null game, is saved through GameManager; for example, with
     * currentlyLoading g7 and game g7 the state is dropped.
     */
    private void doInterruptTurn(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        if (mode == GameMode.SinglePlayer) {
            singlePlayerController.onInterruptTurn(config, state, results);
        } else if (preventInterruptSave || (currentlyLoading != null && game != null && currentlyLoading.equals(game.getGameId()))) {
            Timber.d("ignoring interrupt for game we are currently trying to reload");
        }
        else if (game != null && game.isGameOver()) {
            Timber.d("Not persisting state for completed game");
        }
        else {
            GameManager.saveGame(config, state, results, false, null);
        }
    }

    /**
     * Dismisses Unity without exiting the app.
     */
    private void doDismissUnity() {
        doDismissUnity(false);
    }

    /**
     * Navigates home, hides overlays and tells Unity it is being dismissed; on large tablets the app may be exited.
     */
    private void doDismissUnity(boolean exitApp) {

        // The order matters: the home navigation is posted first, overlays are hidden, the game is
        // cleared, Unity is told it will be dismissed, and the idle screen is requested last. The
        // exit extra is added only on large tablets when exitApp is true.
        Intents.Builder intentBuilder = new Intents.Builder("home.VIEW");
        if(Config.isLargeTablet() && exitApp){
            intentBuilder.add("home.EXIT",true);
        }
        final Intent intent = intentBuilder.toIntent();

        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing home activity forward instead of
        // starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(intent);
            }
        });

        EndOfTurnOverlayFragment.hide();
        try {
            getCheckedActivity().hideOverlay();
        } catch (BaseFragment.FragmentException e) {
            // can happen, not a problem
        }

        // With the game cleared, later callbacks that need a game, such as onShowChat and
        // onShowAd, do nothing until the next load.
        this.game = null;
        if (isBridgeReady) {
            bridge.sendBridgeData(new BridgeData<>(BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY));
        }
        showIdleScreen();
    }

    /**
     * Records the turn on the loaded game and posts it by one of three routes: a local game is
     * reloaded from storage, a phantom game goes through the phantom controller, and any other
     * game is sent to the server. completionRunnable then runs the end-of-round flow and, for a
     * finished non-tournament game, shows the end-of-game overlay.
     */
    protected void playTurn(@NotNull final GenericTurnConfig config, @NotNull GenericTurnResults results) {
        if (this.game == null) {
            return;
        }

        this.game.setLastTurnDate(new Date());
        // Date, status and winner are updated on the local copy before GameManager.playTurn
        // receives it and builds the commands.
        this.game.setStatus(results.getDeviceGameStatus().getMappedStatus());
        this.game.setWinningPlayerId(results.getWinningPlayerId());

        // The achievement progress stored for this game id is attached to the results that go with
        // the turn.
        results.setCoreAchievements(new CoreAchievementsDto(AchievementManager.getInstance().getProgressPerGame(config.getGameId())));

        List<Command> commands = GameManager.playTurn(this.game, config, results);
        final Runnable completionRunnable = new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlowManager.execute(Flow.InjectionPoint.UnityGameFragmentOnEndRound, null, activity);
                    }
                });


                // game is read when the completion runs; if it has since become null, for example
                // after doDismissUnity, a network-issue toast appears instead of the overlay.
                if (game == null) {
                    SafeToast.show(R.string.having_some_network_issues_, Toast.LENGTH_LONG);
                } else {
                    try {
                        getCheckedActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (game != null && game.isGameOver() && !game.isTournament()) {
                                    EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_GAME, game);
                                }
                            }
                        });
                    } catch (BaseFragment.FragmentException ignored) {
                    }
                }
            }
        };
        // Local games skip the server. The copy stored under the config's game id is loaded into
        // Unity; when it is missing, an error toast appears and an interrupt is requested.
        if(config.isLocalGame()) {
            Game localGame = Application.getStorage().get(config.getGameId(), Game.class);
            if(localGame != null) {
                this.load(localGame);
            } else {
                SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
                this.pause();
            }
        } else if (game.isPhantom()) {
            // The stored phantom game is deleted once the turn is posted. The completion step
            // runs only on success, and the early return keeps it from running twice.
            final String gameId = this.game.getGameId();
            TurnCreateRequest turnCreateRequest = new TurnCreateRequest(config.getGameId(), commands, game.getVersion());
            Enums.StartContext startContext = this.game.getStartContext();
            PhantomUserType phantomUserType = this.game.getPhantomUserType();
            String phantomUserId = this.game.getPhantomUserId();

            PhantomController.CreatePhantomGameRequestListener createPhantomGameRequestListener = new PhantomController.CreatePhantomGameRequestListener() {
                @Override
                public void onSuccess() {
                    Application.getStorage().delete(gameId, Game.class);
                    completionRunnable.run();
                }

                @Override
                public void onFailure() {
                    // noop
                }
            };

            phantomController.postPhantomGameEndOfFirstTurn(turnCreateRequest, startContext, phantomUserType, phantomUserId, createPhantomGameRequestListener);

            return;
        }
        else {
            // Server route: the spinner is shown, inventory is adjusted through onAdjustInventory
            // in multiplayer mode (its only caller here is onEndTurn's multiplayer branch), and
            // the turn request is sent with a handler that also forwards the cached game.
            SpinnerHelper.showSpinner(this.activity, R.string.playingturn);
            TurnCreateRequest turnCreateRequest = new TurnCreateRequest(config.getGameId(), commands, game.getVersion());
            onAdjustInventory(results);
            APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getLoadGameHandler(false, true));

        }
        // Reached by the local and server routes; the completion runs at once, before the server
        // answers.
        completionRunnable.run();
    }

    protected void sendResignOrDecline(@NotNull Game game) {
        // Posts the end-turn commands built from the game after its local resign or decline; the
        // response updates the cache without loading the game into Unity. Minigolf also returns to
        // the idle screen.
        List<Command> commands = new CommandBuilder().endTurn(game);
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game.getGameId(), commands, game.getVersion());

        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getLoadGameHandler(false));

        if (Config.GAME == Enums.Games.MINIGOLF) {
            showIdleScreen();
        }
    }

    @Override
    @Nullable
    public GenericGameSummary getGameSummary() {
        return game;
    }

    @Override
    public void loadGameById(String gameId) {
        // Prepares an interstitial when an activity is set, then fetches the game unless the same
        // id is already being fetched. The id stays marked until load runs or a NEW_TURN push for
        // it arrives, so after a failed fetch a repeat call for that id sends no request.
        if (activity != null) {
            AdManager.initialize(activity);
            AdManager.loadInterstitialAd();
        }

        if (!gameId.equals(currentlyLoading)) {
            currentlyLoading = gameId;
            GameGetRequest gameGetRequest = new GameGetRequest(gameId);
            APIAsyncClient.run(gameGetRequest.toAPIRequest(), getLoadGameHandler(true));
        }
    }

    /**
     * Set by loadPhantomGameById and cleared by destroy; playTurn uses it to post the first turn
     * of a phantom game.
     */
    private PhantomController phantomController;

    /*
     * A persisted phantom game is loaded directly. Otherwise a Game is reconstructed from the stored game get
     * response and saved, so that the full Game object is available when a turn is played.
     */
    public void loadPhantomGameById(String gameId, PhantomController phantomController) {
        // Marks the id as loading and blocks interrupt saves before loading; a repeat call for the
        // id already loading does nothing. When neither stored form exists, an error is logged and
        // an interrupt is requested.
        this.phantomController = phantomController;
        if (!gameId.equals(currentlyLoading)) {
            currentlyLoading = gameId;
            preventInterruptSave = true;
            Game persistedGame = Application.getStorage().get(gameId, Game.class);
            if (persistedGame != null) {
                this.load(persistedGame);
            } else {
                GameGetResponse persistedResponse = Application.getStorage().get(gameId, GameGetResponse.class);
                if (persistedResponse != null) {
                    Game game = new GameGetResponseToPhantomGameConverter().evaluate(persistedResponse);
                    Application.getStorage().put(gameId, game);
                    this.load(game);
                } else {
                    Timber.e("Phantom game not found in coherent storage.");
                    this.pause();
                }
            }
        }
    }

    /**
     * Reconciles a freshly fetched game with the copy stored under its id. With no stored copy,
     * the fresh game is stored and loaded. When the stored copy is older or only a summary, the
     * fresh game is loaded without being stored. Otherwise the stored copy wins: a turn still
     * waiting to be sent is sent again when it is really the user's move, and if not, the stored
     * game is loaded with the fresh player list.
     */
    private void checkCache(@NotNull Game gameWithoutCommands, boolean loadOnComplete) {
        this.game = gameWithoutCommands;
        onGameLoaded();
        // The handler is built up front but used only by the resend branch.
        TypedAsyncHttpResponseHandler<GameGetResponse> getLoadGameHandler = getLoadGameHandler(loadOnComplete);

        Game serializedGame = Application.getStorage().get(gameWithoutCommands.getGameId(), Game.class);

        if (serializedGame == null) {
            Application.getStorage().put(gameWithoutCommands.getGameId(), gameWithoutCommands);

            SpinnerHelper.hideSpinner();

            if (loadOnComplete) {
                load(gameWithoutCommands);
            }
        }
        else if ((serializedGame.getVersion() < gameWithoutCommands.getVersion()) || serializedGame.isOnlySummary()) {
            // For example, stored version 4 against fetched version 5 loads the fetched game,
            // while equal versions fall through to the stored copy.
            if (loadOnComplete) {
                load(gameWithoutCommands);
            }
        }
        else {
            // The resend uses the stored commands with the fetched version, and its response comes
            // back through the same handler and into checkCache again.
            if (serializedGame.isWaitingToBeSent() && serializedGame.isReallyYourTurn(Preferences.getInstance().getUserId())) {
                TurnCreateRequest turnCreateRequest = new TurnCreateRequest(gameWithoutCommands.getGameId(), serializedGame.getCommands(), gameWithoutCommands.getVersion());
                APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getLoadGameHandler);
            }
            else if (loadOnComplete) {
                //use the current players on the cached game
                serializedGame.setPlayers(gameWithoutCommands.getPlayers());
                load(serializedGame);
            }
        }
    }

    /**
     * The short form never forwards the game after the cache check.
     */
    @NotNull
    private TypedAsyncHttpResponseHandler<GameGetResponse> getLoadGameHandler(final boolean loadOnComplete) {
        return getLoadGameHandler(loadOnComplete, false);
    }

    @NotNull
    private TypedAsyncHttpResponseHandler<GameGetResponse> getLoadGameHandler(final boolean loadOnComplete, final boolean sendCachedGameToUnity) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() { }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<GameGetResponse> response) {
                SpinnerHelper.hideSpinner();
                // Every successful response blocks interrupt saves until load sends a game to
                // Unity.
                BridgeGameController.this.preventInterruptSave = true;
                Game game = handleLoadGameResponse(response);
                if (game != null) {
                    BridgeGameController.this.game = game;

                    // A tournament that can no longer be fetched ends the load with an expired
                    // toast and a dismissal instead of onDataLoad.
                    if (game.isTournament()) {
                        TournamentController.getInstance().fetchTournamentWithId(game.getTournamentId(),
                                new TournamentController.TournamentGetListener() {
                                    @Override
                                    public void onReceive(@Nullable TournamentDto tournament) {
                                        if (tournament == null){
                                            SafeToast.show(R.string.tournament_expired, Toast.LENGTH_LONG);
                                            doDismissUnity(false);
                                        } else {
                                            onDataLoad();
                                        }
                                    }
                                });
                    }
                    else {
                        onDataLoad();
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                SpinnerHelper.hideSpinner();
                if (response != null) {
                    APIError error = response.getError();
                    if (error != null) {
                        // Errors 25009 and 6003 each get their own toast before the dismissal, and
                        // any other coded error dismisses silently. Only a null response, or one
                        // without an error, falls through to the superclass handling.
                        if (error.getCode() == 25009) {
                            SafeToast.show(R.string.tournament_expired, Toast.LENGTH_LONG);
                            doDismissUnity(false);
                            return;
                        }
                        else if (error.getCode() == 6003) {
                            SafeToast.show(R.string.game_not_playable, Toast.LENGTH_LONG);
                            doDismissUnity(false);
                            return;
                        }
                        else {
                            doDismissUnity(false);
                            return;
                        }
                    }
                }
                super.onFailure(response);
            }

            @Override
            public void onError(Throwable error) {
                SpinnerHelper.hideSpinner();
                SafeToast.show(R.string.having_some_network_issues_, Toast.LENGTH_LONG);
                doDismissUnity(false);
            }

            public void onDataLoad() {
                // checkCache reads the game that onSuccess stored in the field just before.
                checkCache(BridgeGameController.this.game, loadOnComplete);
                if (sendCachedGameToUnity) {
                    if (Config.isLargeTablet()) {
                        GameListManager.getInstance().update();
                    }
                    if (Config.GAME == Enums.Games.SKEEBALL) {
                        load(BridgeGameController.this.game);
                    }
                }
            }
        };
    }

    /**
     * Returns the converted game, or null after an error toast and a pause when the response or
     * its game is missing; callers stop on null.
     */
    @Nullable
    private Game handleLoadGameResponse(@Nullable APIResponse<GameGetResponse> response) {
        SpinnerHelper.hideSpinner();
        if (response != null) {
            GameGetResponse gameGetResponse = response.getData();
            if (gameGetResponse != null && gameGetResponse.getGame() != null) {
                return new GameGetResponseToGameConverter().evaluate(gameGetResponse);
            }
        }
        SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
        pause();
        return null;
    }


    /**
     * A failure reply carries no content path, because the completion DTO starts with a null path.
     */
    private void sendBridgeMessageForContentDownloadFailure(DownloadContentDto downloadContentDto) {
        BridgeData<GenericTurnResults, DownloadedContentDto> bridgeMessage = createBridgeDataForContentDownloadCompletion(downloadContentDto);
        bridge.sendBridgeData(bridgeMessage);
    }

    /**
     * The success reply is the same message with the absolute path of the downloaded output filled
     * in.
     */
    private void sendBridgeMessageForContentDownloadSuccess(DownloadContentDto downloadContentDto, File outputDirectory) {
        BridgeData<GenericTurnResults, DownloadedContentDto> bridgeMessage = createBridgeDataForContentDownloadCompletion(downloadContentDto);
        DownloadedContentDto downloadedContentDto = bridgeMessage.getConfig();
        downloadedContentDto.setContentPath(outputDirectory.getAbsolutePath());
        bridge.sendBridgeData(bridgeMessage);
    }

    /**
     * Shared by all three download replies: it echoes the url and commodity key back to Unity and
     * starts with a null content path.
     */
    private BridgeData<GenericTurnResults, DownloadedContentDto> createBridgeDataForContentDownloadCompletion(DownloadContentDto downloadContentDto) {
        BridgeData<GenericTurnResults, DownloadedContentDto> bridgeMessage = new BridgeData<>(BridgeMessage.COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT);

        String contentUrl = downloadContentDto.getContentUrl();
        CommodityKey contentCommodityKey = downloadContentDto.getContentCommodityKey();
        DownloadedContentDto downloadedContentDto = new DownloadedContentDto(
                null,
                contentUrl,
                contentCommodityKey
        );

        bridgeMessage.setConfig(downloadedContentDto);

        return bridgeMessage;
    }

    /**
     * Ad notices go through enqueue, so they still reach Unity when sent before it is ready.
     */
    private void sendBridgeMessageForAdShow() {
        enqueue(new BridgeData<>(BridgeMessage.COMMAND_UNITY_AD_WILL_SHOW));
    }

    private void sendBridgeMessageForAdHide() {
        enqueue(new BridgeData<>(BridgeMessage.COMMAND_UNITY_AD_WILL_DISMISS));
    }

    /*------------------------------*
	 * Ad Master Switch
	 *------------------------------*/
    private static final long AD_SHOWN_TIMEOUT_TIME_INTERVAL = 10000;
    /**
     * An ad must report shown within 10000 ms of onAdWillShow and dismissed within 35000 ms of
     * onAdShown; when either timer runs out, Unity is told the ad closed.
     */
    private static final long AD_DISMISSED_TIMEOUT_TIME_INTERVAL = 35000;

    /**
     * True from onAdWillShow until dismissal or either timeout; while it is true, further
     * will-show calls do nothing.
     */
    private boolean showingAd;

    /**
     * Each timeout runnable is non-null only while its timer is pending, which is how the setup
     * methods avoid posting it twice.
     */
    private Runnable adShownTimeoutRunnable;
    private Runnable adDismissedTimeoutRunnable;

    /**
     * Starts the ad sequence once: Unity is told an ad will show and the shown timer starts. For
     * example, if onAdShown never arrives, Unity receives AD_WILL_DISMISS 10000 ms later.
     */
    public void onAdWillShow() {
        if (!showingAd) {
            showingAd = true;
            sendBridgeMessageForAdShow();
            setupAdShownTimeoutHandler();
        }
    }

    private void setupAdShownTimeoutHandler() {
        // Posts the shown timer only when none is pending.
        if (adShownTimeoutRunnable == null) {
            adShownTimeoutRunnable = getAdShownTimeoutRunnable();
            handler.postDelayed(adShownTimeoutRunnable, AD_SHOWN_TIMEOUT_TIME_INTERVAL);
        }
    }

    public void onAdShown() {
        // Cancels the shown timer and starts the dismissed timer. It does not check showingAd, so
        // it starts that timer even when no ad was announced.
        if (adShownTimeoutRunnable != null) {
            handler.removeCallbacks(adShownTimeoutRunnable);
            adShownTimeoutRunnable = null;
        }

        setupAdDismissedTimeoutHandler();
    }

    private Runnable getAdShownTimeoutRunnable() {
        // Returns the pending runnable or builds a new one; setupAdShownTimeoutHandler calls it
        // only when none exists.
        if (adShownTimeoutRunnable == null) {
            adShownTimeoutRunnable = new Runnable() {
                @Override public void run() {
                    onAdShownTimeout();
                }
            };
        }

        return adShownTimeoutRunnable;
    }

    private void onAdShownTimeout() {
        // On timeout the ad counts as gone, and the runnable reference is cleared so that the next
        // will-show can post a new timer; then Unity is told the ad closed.
        showingAd = false;
        adShownTimeoutRunnable = null;

        sendBridgeMessageForAdHide();
    }

    /**
     * Cancels the dismissed timeout and tells the game that the ad closed.
     */
    public void onAdDismissed() {
        // A dismissal while no ad is marked as showing, including one after a timeout has already
        // reset the flag, sends nothing.
        if (showingAd) {
            showingAd = false;

            if (adDismissedTimeoutRunnable != null) {
                handler.removeCallbacks(adDismissedTimeoutRunnable);
                adDismissedTimeoutRunnable = null;
            }
            sendBridgeMessageForAdHide();
        }
    }

    private void setupAdDismissedTimeoutHandler() {
        // Posts the dismissed timer only when none is pending.
        if (adDismissedTimeoutRunnable == null) {
            adDismissedTimeoutRunnable = getAdDismissedTimeoutRunnable();
            handler.postDelayed(adDismissedTimeoutRunnable, AD_DISMISSED_TIMEOUT_TIME_INTERVAL);
        }
    }

    private Runnable getAdDismissedTimeoutRunnable() {
        // Returns the pending runnable or builds a new one; setupAdDismissedTimeoutHandler calls
        // it only when none exists.
        if (adDismissedTimeoutRunnable == null) {
            adDismissedTimeoutRunnable = new Runnable() {
                @Override public void run() {
                    onAdDismissedTimeout();
                }
            };
        }

        return adDismissedTimeoutRunnable;
    }

    private void onAdDismissedTimeout() {
        // Sends the hide notice whether or not showingAd was still set, and clears the reference
        // so that a later onAdShown can start a new timer.
        showingAd = false;
        adDismissedTimeoutRunnable = null;

        sendBridgeMessageForAdHide();

    }

    @NotNull
    private OverlayableActivity getCheckedActivity() throws BaseFragment.FragmentException {
        // Turns a null activity into FragmentException, so callers deal with a missing activity in
        // their catch blocks.
        if (activity == null) {
            throw new BaseFragment.FragmentException();
        }
        return activity;
    }


    private void registerForEvents() {
        // For example, from 0 the first call registers and leaves 1, and a second call only raises
        // the count to 2.
        if(notificationRegistrationRetainCount++ == 0) {
            Application.getEventBus().register(this);
        }
    }

    private void unregisterForEvents() {
        // From 2 a call only lowers the count to 1; from 1 it reaches 0 and unregisters.
        if(--notificationRegistrationRetainCount == 0) {
            Application.getEventBus().unregister(this);
        }
    }

    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryEvent inventoryEvent) {
        // Every inventory change is pushed to Unity, as long as the bridge is ready.
        sendInventoryToUnity();
    }


    @EventBusCallable
    public void onEventAsync(AchievementManager.AchievementEvent event) {
        // Only events with code 200 that carry a Goal achievement are forwarded to Unity as
        // completions.
        if(event.event == 200 &&
                event.achievement != null &&
                event.achievement.getType() == Enums.AchievementType.Goal) {
            sendAchievementComplete(event.achievement);
        }
    }

    public boolean isBridgeReady() {
        return isBridgeReady;
    }

}

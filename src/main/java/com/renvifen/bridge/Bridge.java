/*
 * Carries messages across a string channel in both directions. Outgoing BridgeData is posted to a
 * Handler, logged, serialized with toString and passed to the subclass's sendStringAcrossBridge.
 * Incoming strings enter through dispatchMessageFromBridge, are parsed back into BridgeData,
 * logged, and routed by message type to the BridgeCommandClient. Subclasses supply only the
 * transport, and both directions share logUnityIo for debug tracing. setBridgeCommandClient must
 * be called before any client-bound message is dispatched, because routing calls the client
 * without a null check.
 */
package com.renvifen.bridge;

import android.os.Handler;

import com.renvifen.bridge.log.BridgeMessageLogEventController;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.util.Config;

import timber.log.Timber;

public abstract class Bridge {

    private static final String TAG = Bridge.class.getCanonicalName();

    /**
     * Direction tag for logUnityIo: OUT for data leaving through sendBridgeData, IN for strings
     * parsed in dispatchMessageFromBridge.
     */
    public enum IO {
        IN,
        OUT
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the bridge, so
     * construction must happen on a thread that has one (for example the main thread), and every
     * send runs later on that thread.
     */
    protected Handler handler = new Handler();
    protected BridgeCommandClient bridgeCommandClient;


    public void setBridgeCommandClient(BridgeCommandClient bridgeCommandClient) {
        this.bridgeCommandClient = bridgeCommandClient;
    }

    /**
     * Returns at once; the logging and the transport call run on the handler's thread in the order
     * sends were posted.
     */
    public void sendBridgeData(final BridgeData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BridgeData.BridgeMessage bridgeMessage = data.getMessage();
                if (bridgeMessage == null) {
                    logUnityIo(IO.OUT, "NO MESSAGE");
                } else {
                    logUnityIo(IO.OUT, bridgeMessage.name());
                    BridgeMessageLogEventController.logOutgoingMessage(bridgeMessage);
                }
                // The serialized data is still sent when it carries no message; only the log text
                // differs.
                sendStringAcrossBridge(data.toString());
            }
        });
    }

    /**
     * Called on the handler's thread with the string form of one BridgeData; implementations
     * deliver it to the other side.
     */
    protected abstract void sendStringAcrossBridge(String string);

    /**
     * Inverse of sendBridgeData: the incoming string is parsed back into BridgeData, and a string
     * that cannot be parsed is only logged and dropped.
     */
    protected void dispatchMessageFromBridge(String scriptString) {
        BridgeData data = BridgeData.fromString(scriptString);
        if (data == null) {
            Timber.d("JavaBridge::sendScriptString cannot create BridgeData from string: %s", scriptString);
        } else {
            // The message name is logged first, and then the full raw string, which may be split
            // into chunks by logUnityIo.
            logUnityIo(IO.IN, data.getMessage().name());
            logUnityIo(IO.IN, scriptString);
            BridgeMessageLogEventController.logIncomingMessage(data.getMessage());
            switch (data.getMessage()) {
                case COMMAND_NONE:
                    Timber.d("JavaBridge::sendScriptString() message is COMMAND_NONE");
                    break;
                case COMMAND_CLIENT_READY:
                    bridgeCommandClient.onReady();
                    break;
                case COMMAND_CLIENT_SHOW_IAP:
                    // Each cast below assumes that the payload BridgeData parsed matches the
                    // message type; a different payload class throws ClassCastException here.
                    bridgeCommandClient.onShowIAP((ShowIapDto) data.getResults());
                    break;
                case COMMAND_CLIENT_DISMISS_UNITY:
                    bridgeCommandClient.onDismissUnity();
                    break;
                case COMMAND_CLIENT_PRELOAD_AD:
                    bridgeCommandClient.onPreloadAd();
                    break;
                case COMMAND_CLIENT_INTERRUPT_TURN:
                    // The config and results are cast, while the state is passed through as
                    // BridgeData returns it.
                    bridgeCommandClient.onInterruptRound((GenericTurnConfig) data.getConfig(), data.getState(), (GenericTurnResults) data.getResults());
                    break;
                case COMMAND_CLIENT_END_TURN:
                    bridgeCommandClient.onEndTurn((GenericTurnConfig) data.getConfig(), (GenericTurnResults) data.getResults());
                    break;
                case COMMAND_CLIENT_ADJUST_INVENTORY:
                    bridgeCommandClient.onAdjustInventory((GenericTurnResults) data.getResults());
                    break;
                case COMMAND_CLIENT_PURCHASE_COMMODITY:
                    bridgeCommandClient.onPurchaseCommodity((GenericTurnResults) data.getResults());
                    break;
                case COMMAND_CLIENT_INTERRUPT_ROUND_AND_DISMISS:
                    bridgeCommandClient.onInterruptTurnAndDismiss((GenericTurnConfig) data.getConfig(), data.getState(), (GenericTurnResults) data.getResults());
                    break;
                // These two client messages are accepted and logged above, but trigger no
                // callback.
                case COMMAND_CLIENT_ACHIEVEMENT_UNLOCKED:
                    break;
                case COMMAND_CLIENT_LOCAL_GAME_END:
                    break;
                case COMMAND_CLIENT_SHOW_CHAT:
                    bridgeCommandClient.onShowChat();
                    break;
                case COMMAND_CLIENT_END_TUTORIAL:
                    bridgeCommandClient.onEndTutorial();
                    break;
                case COMMAND_CLIENT_TRACK_EVENT:
                    bridgeCommandClient.onTrackEvent((GenericTurnResults) data.getResults());
                    break;
                case COMMAND_CLIENT_MINIMIZE_OVERLAY:
                    bridgeCommandClient.onMinimizeOverlay();
                    break;
                case COMMAND_CLIENT_MAXIMIZE_OVERLAY:
                    bridgeCommandClient.onMaximizeOverlay();
                    break;
                case COMMAND_CLIENT_SHOW_OVERLAY:
                    bridgeCommandClient.onShowOverlay();
                    break;
                case COMMAND_CLIENT_SHOW_AD:
                    bridgeCommandClient.onShowAd();
                    break;
                case COMMAND_CLIENT_SHOW_RESIGN_DIALOG:
                    bridgeCommandClient.onShowResignDialog();
                    break;
                case COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS:
                    bridgeCommandClient.onTrackAchievementProgress((ProgressDto) data.getResults());
                    break;
                case COMMAND_CLIENT_REQUEST_ACHIEVEMENT_SUMMARY:
                    bridgeCommandClient.onRequestAchievementSummary();
                    break;
                case COMMAND_CLIENT_PROMPT_UPGRADE:
                    bridgeCommandClient.onPromptUpgrade();
                    break;
                case COMMAND_CLIENT_SHOW_EARN_CURRENCY_PROMPT:
                    bridgeCommandClient.onShowEarnCurrencyPrompt();
                    break;
                case COMMAND_CLIENT_PROMPT_INTERNAL_ERROR:
                    bridgeCommandClient.onPromptInternalError();
                    break;
                case COMMAND_CLIENT_SHOW_ACHIEVEMENTS:
                    bridgeCommandClient.onShowAchievements();
                    break;
                case COMMAND_CLIENT_SHOW_DEVICE_STATS:
                    bridgeCommandClient.onShowDeviceStats();
                    break;
                case COMMAND_CLIENT_SHOW_OPPONENT_CHATS:
                    bridgeCommandClient.onShowOpponentStats();
                    break;
                case COMMAND_CLIENT_PICTURE_BRAG:
                    bridgeCommandClient.onPictureBrag();
                    break;
                case COMMAND_CLIENT_SHOW_WORLD:
                    bridgeCommandClient.onShowWorld();
                    break;
                case COMMAND_CLIENT_CREATE_GAME:
                    bridgeCommandClient.onCreateGame((CreateGameDto) data.getResults());
                    break;
                case COMMAND_CLIENT_SHOW_POPOVER:
                    bridgeCommandClient.onShowPopover();
                    break;
                case COMMAND_CLIENT_DOWNLOAD_CONTENT:
                    bridgeCommandClient.onDownloadContent((DownloadContentDto) data.getResults());
                    break;
                case COMMAND_CLIENT_GAME_SCENE_LOADED:
                    bridgeCommandClient.onGameSceneLoaded();
                    break;
                // Messages addressed to the other side (COMMAND_UNITY_* and
                // REQUEST_UNITY_INTERRUPT_TURN) fall through to one shared debug line and are not
                // forwarded to the client.
                case COMMAND_UNITY_UNPAUSE:
                case COMMAND_UNITY_CORE_READY:
                case COMMAND_UNITY_BACK_BUTTON_PRESSED:
                case REQUEST_UNITY_INTERRUPT_TURN:

                case COMMAND_UNITY_PAUSE:
                case COMMAND_UNITY_START_TUTORIAL:
                case COMMAND_UNITY_NEW_TURN:
                case COMMAND_UNITY_UPDATE_INVENTORY:
                case COMMAND_UNITY_RESTORE_TURN:
                case COMMAND_UNITY_WILL_DISMISS_UNITY:
                case COMMAND_UNITY_CHAT_UPDATE:
                case COMMAND_UNITY_AD_WILL_SHOW:
                case COMMAND_UNITY_AD_WILL_DISMISS:
                case COMMAND_UNITY_SHOW_HARNESS:
                case COMMAND_UNITY_DISMISS_HARNESS:
                case COMMAND_UNITY_ACHIEVEMENT_COMPLETE:
                case COMMAND_UNITY_ACHIEVEMENT_SUMMARY:
                case COMMAND_UNITY_DID_DISMISS_IAP:

                case COMMAND_UNITY_IAP_WILL_SHOW:
                case COMMAND_UNITY_IAP_WILL_DISMISS:
                case COMMAND_UNITY_CHAT_WILL_SHOW:
                case COMMAND_UNITY_CHAT_WILL_DISMISS:
                case COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_SHOW:
                case COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_DISMISS:

                case COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT:
                    Timber.d("JavaBridge::sendScriptString() ToGame message sent to Core! Message = %s", data.getMessage().name());
                    break;
                // Reached by any message constant that is not listed above.
                default:
                    Timber.d("JavaBridge::sendScriptString() unknown message = %s forgot to update parser?", data.getMessage().name());
                    break;
            }
        }
    }

    /**
     * Logs only when Config.DEBUG is set; an empty message produces no output at all.
     */
    public void logUnityIo(Bridge.IO io, String message) {
        if (Config.DEBUG) {

            // Long messages are logged in chunks of maxLogcatSize characters

            final int maxLogcatSize = 1024;
            for (int i = 0; i < message.length(); i += maxLogcatSize) {
                // Every chunk except the last is written with " ; ", and the last one with " : ".
                // For a 2500-character message, the chunks are 0–1024 and 1024–2048 with ";", then
                // 2048–2500 with ":". A message of exactly 1024 characters is one ":" line.
                if ((i + maxLogcatSize) < message.length()) {
                    Timber.i("%s ; %s", io.name(), message.substring(i, i + maxLogcatSize));
                } else {
                    Timber.i("%s : %s", io.name(), message.substring(i));
                }
            }
        }
    }
}

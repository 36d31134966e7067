/*
 * Declares the callbacks that Bridge.dispatchMessageFromBridge invokes, one per client-bound
 * message type. Arguments come from BridgeData, cast by Bridge to the types declared here, and
 * each callback runs on whatever thread called dispatchMessageFromBridge.
 */
package com.renvifen.bridge;

import com.google.gson.JsonElement;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;

import java.util.Map;

public interface BridgeCommandClient {
    /**
     * Also invoked for COMMAND_CLIENT_INTERRUPT_TURN; the map is BridgeData's state, passed
     * uncast.
     */
    void onInterruptRound(GenericTurnConfig config, Map<String, JsonElement> stringJsonElementMap, GenericTurnResults results);

    void onEndTurn(GenericTurnConfig config, GenericTurnResults results);

    void onAdjustInventory(GenericTurnResults results);

    void onPurchaseCommodity(GenericTurnResults results);

    void onShowChat();

    void onEndTutorial();

    void onGameSceneLoaded();

    void onDismissUnity();

    void onPreloadAd();

    void onMinimizeOverlay();

    void onMaximizeOverlay();

    void onShowOverlay();

    /**
     * Receives the results payload cast to ShowIapDto.
     */
    void onShowIAP(ShowIapDto results);

    void onInterruptTurnAndDismiss(GenericTurnConfig config, Map<String, JsonElement> stateMap, GenericTurnResults results);

    void onShowAd();

    void onShowResignDialog();

    void onTrackEvent(GenericTurnResults results);

    void onTrackAchievementProgress(ProgressDto progress);

    void onRequestAchievementSummary();

    void onPromptUpgrade();

    void onShowEarnCurrencyPrompt();

    void onPromptInternalError();

    void onShowAchievements();

    void onShowDeviceStats();

    void onShowOpponentStats();

    void onPictureBrag();

    void onShowWorld();

    void onCreateGame(CreateGameDto results);

    void onShowPopover();

    void onDownloadContent(DownloadContentDto contentDto);

    /**
     * Invoked for COMMAND_CLIENT_READY.
     */
    void onReady();
}

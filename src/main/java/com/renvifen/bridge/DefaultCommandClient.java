/*
 * Implements the bridge command callbacks with empty bodies, so each received command is silently
 * ignored. A subclass can override just the callbacks it needs, and every other command still has
 * a handler that does nothing.
 */
package com.renvifen.bridge;

import com.google.gson.JsonElement;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;

import java.util.Map;

/**
 * Every callback returns immediately, with no state kept and no reply sent. The arguments are
 * dropped unless a subclass overrides the method.
 */
public class DefaultCommandClient implements BridgeCommandClient {
    private static final String TAG = DefaultCommandClient.class.getCanonicalName();

    public void onReady(){
    }

    public void onShowIAP(ShowIapDto showIapDto){
    }
    public void onDismissUnity(){
    }

    public void onPreloadAd(){
    }
    /**
     * The config, metadata map and results of an interrupted round are discarded here. A subclass
     * that needs them must override this method.
     */
    public void onInterruptRound(GenericTurnConfig turnConfig, Map<String, JsonElement> metaData, GenericTurnResults turnResults){
    }
    public void onEndTurn(GenericTurnConfig turnConfig, GenericTurnResults turnResults) {
    }
    public void onAdjustInventory(GenericTurnResults turnResults) {
    }
    public void onPurchaseCommodity(GenericTurnResults turnResults) {
    }
    public void onTrackEvent(GenericTurnResults turnResults) {
    }
    public void onInterruptTurnAndDismiss(GenericTurnConfig turnConfig, Map<String, JsonElement> metaData, GenericTurnResults turnResults) {
    }
    public void onShowChat() {
    }
    public void onEndTutorial() {
    }
    public void onMinimizeOverlay() {
    }
    public void onMaximizeOverlay() {
    }
    public void onShowOverlay() {
    }
    public void onShowAd() {
    }
    public void onShowResignDialog() {
    }
    public void onTrackAchievementProgress(ProgressDto progressDto) {
    }
    public void onRequestAchievementSummary() {
    }
    public void onPromptUpgrade() {
    }
    public void onShowEarnCurrencyPrompt() {
    }
    public void onPromptInternalError() {
    }
    public void onShowAchievements() {
    }
    public void onShowDeviceStats() {
    }
    public void onShowOpponentStats() {
    }
    public void onCreateGame(CreateGameDto createGameDto) {
    }
    public void onShowWorld() {
    }
    public void onPictureBrag() {
    }
    public void onShowPopover() {
    }
    /**
     * The download request DTO is ignored here. Any download must be started by a subclass
     * override.
     */
    public void onDownloadContent(DownloadContentDto downloadContentDto) {
    }
    public void onGameSceneLoaded() {
    }
}

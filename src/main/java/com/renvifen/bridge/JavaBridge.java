package com.renvifen.bridge;

import com.renvifen.core.Application;

/**
 * The bridge to the Unity player: outgoing JSON goes to the player's bridge object, and the
 * player calls sendScriptString with each command from the game.
 */
public class JavaBridge extends Bridge {
    private static final String GAME_OBJECT = "JavaBridge";
    private static final String GAME_METHOD = "receiveScriptString";

    private static JavaBridge sharedBridge;

    public static JavaBridge getSharedBridge() {
        if (sharedBridge == null) {
            sharedBridge = new JavaBridge();
        }
        return sharedBridge;
    }

    @Override
    protected void sendStringAcrossBridge(String json) {
        Application.getUnityPlayer().sendMessage(GAME_OBJECT, GAME_METHOD, json);
    }

    /**
     * Entry point called by the Unity player.
     */
    public void sendScriptString(String json) {
        dispatchMessageFromBridge(json);
    }
}

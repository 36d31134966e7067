package com.renvifen.bridge.log;

import com.renvifen.bridge.BridgeData;
import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.modules.harness.LogEventManager;

import static com.renvifen.bridge.log.BridgeMessageLogEventCategory.BRIDGE_MESSAGE_LOG_EVENT_CATEGORY;

/**
 * Logs the name of each bridge message to the harness. Safe to call from any thread.
 */
public class BridgeMessageLogEventController {
    public static void logOutgoingMessage(BridgeData.BridgeMessage bridgeMessage) {
        LogEventManager.addLogEvent(new LogEvent(BRIDGE_MESSAGE_LOG_EVENT_CATEGORY.out, bridgeMessage.name()));
    }

    public static void logIncomingMessage(BridgeData.BridgeMessage bridgeMessage) {
        LogEventManager.addLogEvent(new LogEvent(BRIDGE_MESSAGE_LOG_EVENT_CATEGORY.in, bridgeMessage.name()));
    }
}

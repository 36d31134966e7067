package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;

import java.util.Map;

/**
 * Config payload of COMMAND_UNITY_CORE_READY: the app version and settings.
 */
public class CoreReadyDto {
    @Expose private String version = Config.VERSION;
    @Expose private Map<String, String> appSettings = Application.getInstance().getAppSettings();
}

/*
 * A level as the server sends it: id, name, status, and metadata kept as raw JSON that callers
 * decode into a type they choose.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.JsonParser;

/**
 * A single-player level.
 */
public class Level {
    @Expose private int id;
    @Expose private String name;
    @Expose private LevelStatus status;
    @Expose private JsonElement metadata;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LevelStatus getStatus() {
        return status;
    }

    /** The key of the level's saved turn. */
    public String getBlobKey() {
        // For id 7 the key is "level/7".
        return "level/" + id;
    }

    public <T> T getMetadataAs(Class<T> type) {
        // Decodes the raw metadata with the app's deserializing parser into the requested class,
        // such as SinglePlayerLevelMetaData.
        return JsonParser.getDeserializingInstance().fromJson(metadata, type);
    }
}

/*
 * Holds the fields every aid-inbox entry shares: the friend's Facebook id, name and avatar URL,
 * read from JSON through @Expose. The subclasses name the kind of entry, and AcceptedDto adds the
 * Facebook request id.
 */
package com.renvifen.core.social.aid.api.dto;

import com.google.gson.annotations.Expose;

/**
 * A friend in the aid inbox.
 */
public abstract class InboxRequestDto {
    @Expose
    private String facebookId;
    @Expose
    private String name;
    @Expose
    private String avatarUrl;

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}

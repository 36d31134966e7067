/*
 * A Facebook friend, built by Gson from the exposed fields or by hand. It is identified by its
 * Facebook uid, while getId gives the game user id.
 */
package com.renvifen.core.modules.invite.contacts;

import com.google.gson.annotations.Expose;

/**
 * A Facebook friend, with the game user id when the friend plays.
 */
public class FacebookContact extends Contact {
    @Expose
    private long userId;
    @Expose
    private String name;
    @Expose
    private long facebookUid;
    @Expose
    private String pictureUrl;

    /**
     * Lets Gson create the object before it fills the exposed fields.
     */
    public FacebookContact() {
    }

    public FacebookContact(long userId, String name, long facebookUid, String pictureUrl) {
        this.userId = userId;
        this.name = name;
        this.facebookUid = facebookUid;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getId() {
        return userId;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Two entries with the same uid are equal even if their user ids differ.
     */
    @Override
    protected long key() {
        return facebookUid;
    }

    public long getFacebookUid() {
        return facebookUid;
    }
}

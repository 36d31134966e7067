/*
 * Gathers an image view, an avatar URL, a user id and an optional placeholder through chained
 * setters, then hands them to Avatars in set(). The from* methods fill the URL and the user id
 * together from a suggested game, a suggested user or a game summary. No setter is required, but
 * set() should come last, because it reads whatever the fields hold at that moment.
 */
package com.renvifen.core.util;

import android.widget.ImageView;

import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;

import org.jetbrains.annotations.Nullable;

/**
 * Loads a user's avatar into an ImageView. Without an explicit placeholder, the user's default
 * avatar shows while loading, on error, and when there is no URL.
 */
public class AvatarSetter {

    private final ImageView view;
    @Nullable
    private String url;
    /**
     * Stays 0 when withUser is never called, and 0 is then what picks the default avatar.
     */
    private long userId;
    /**
     * 0 means no explicit placeholder; set() then uses the user's default avatar.
     */
    private int placeholder;

    public AvatarSetter(ImageView view) {
        this.view = view;
    }

    public AvatarSetter fromUrl(@Nullable String url) {
        this.url = url;
        return this;
    }

    public AvatarSetter withUser(long userId) {
        this.userId = userId;
        return this;
    }

    public AvatarSetter placeholder(int drawableRes) {
        this.placeholder = drawableRes;
        return this;
    }

    public AvatarSetter fromSuggestedGame(SuggestedGame game) {
        return fromUrl(game.getOpponentPictureUrlMedium()).withUser(game.getOpponentUserId());
    }

    public AvatarSetter fromSuggestedUser(SuggestedUser user) {
        return fromUrl(user.getPictureMedium()).withUser(user.getId());
    }

    public AvatarSetter fromGenericGameSummary(GenericGameSummary game) {
        // The summary names both players, so the current user's id picks out the opponent's
        // picture and id.
        long me = Preferences.getInstance().getUserId();
        return fromUrl(game.getOpponentPictureUrlMedium(me)).withUser(game.getOpponentUserId(me));
    }

    public void set() {
        // The same drawable goes to Avatars for both image slots. With placeholder(R.drawable.x),
        // x is used; with none set, the default avatar for userId is used.
        int res = placeholder != 0 ? placeholder : Avatars.getDefaultAvatarForUserId(userId);
        Avatars.setAvatar(view, url, res, res);
    }
}

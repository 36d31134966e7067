/*
 * First grid of the Facebook picture picker: it lists the user's albums and, on a tap, posts an
 * OpenAlbumEvent so the hosting activity opens that album's pictures.
 */
package com.renvifen.core.modules.settings.facebook;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailsAdapter;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailsGridFragment;
import com.renvifen.core.social.facebook.FacebookAlbums;
import com.renvifen.core.social.facebook.FacebookHelper;

import org.jetbrains.annotations.NotNull;

public class FacebookAlbumsFragment extends ThumbnailsGridFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first because it creates the adapter that thumbnailsListener
        // fills.
        FacebookHelper.getInstance().getAlbums(thumbnailsListener);
    }


    @Override
    public void onThumbnailClicked(final int position) {
        final FacebookAlbums.FacebookAlbum album = (FacebookAlbums.FacebookAlbum) adapter.getItem(position);
        Application.getEventBus().post(new FacebookAlbums.OpenAlbumEvent(album));
    }


    @NotNull
    @Override
    protected ThumbnailsAdapter newThumbnailsAdapter() {
        return new AlbumsAdapter(getActivity());
    }
}

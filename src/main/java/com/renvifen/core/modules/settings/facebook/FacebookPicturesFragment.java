/*
 * Second grid of the picker: it loads the pictures of one album and posts an OpenPictureEvent when
 * one is tapped, which the activity turns into a download and crop.
 */
package com.renvifen.core.modules.settings.facebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailsAdapter;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailsGridFragment;
import com.renvifen.core.social.facebook.FacebookAlbums;
import com.renvifen.core.social.facebook.FacebookHelper;

import org.jetbrains.annotations.NotNull;

public class FacebookPicturesFragment extends ThumbnailsGridFragment {

    private static final String ALBUM_ID = "com.renvifen.arg.ALBUM_ID";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are only set by newInstance, so the fragment must be created through it.
        final String albumId = getArguments().getString(ALBUM_ID);
        FacebookHelper.getInstance().getPictures(albumId, thumbnailsListener);
    }


    @Override
    public void onThumbnailClicked(final int position) {
        final FacebookAlbums.FacebookPicture picture = (FacebookAlbums.FacebookPicture) adapter.getItem(position);
        Application.getEventBus().post(new FacebookAlbums.OpenPictureEvent(picture));
    }


    @NotNull
    @Override
    protected ThumbnailsAdapter newThumbnailsAdapter() {
        // Uses the Facebook blank square instead of the default unknown-user image as both
        // placeholder and error picture.
        return new ThumbnailsAdapter<FacebookAlbums.FacebookPicture>(getActivity()) {
            @Override
            protected int getDefaultDrawable() {
                return R.drawable.com_facebook_profile_picture_blank_square;
            }
        };
    }


    /**
     * Stores the album id in the arguments, which Android keeps when it recreates the fragment.
     */
    public static Fragment newInstance(final String albumId) {
        final FacebookPicturesFragment facebookPicturesFragment = new FacebookPicturesFragment();
        final Bundle args = new Bundle();
        args.putString(ALBUM_ID, albumId);
        facebookPicturesFragment.setArguments(args);
        return facebookPicturesFragment;
    }
}

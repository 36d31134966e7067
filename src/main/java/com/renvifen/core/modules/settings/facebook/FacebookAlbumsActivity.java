/*
 * Lets the user pick a Facebook picture and returns a square crop of it to the caller. Album taps
 * arrive as OpenAlbumEvent and stack a pictures grid over the albums container. Picture taps
 * arrive as OpenPictureEvent, which downloads the large image with a progress dialog and hands the
 * file to an external crop activity. croppedImage links launching the crop to reading its result,
 * so its path is kept in the saved instance state.
 */
package com.renvifen.core.modules.settings.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.android.camera.CropImageIntentBuilder;
import com.cydero.core.EventBusCallable;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookAlbums;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.SafeToast;

import java.io.File;

import timber.log.Timber;

public class FacebookAlbumsActivity extends BaseActivity {

    private static final int CROP_REQUEST = 420;
    /**
     * Passed as both output dimensions of the crop, so results are square, 512 by 512.
     */
    private static final int THUMBNAIL_SIZE = 512;
    private static final String STATE_CROPPED_IMAGE = "cropped_image";
    /**
     * Temp file the crop activity writes into; set in launchCropUtility and read in
     * onActivityResult, possibly by a recreated instance.
     */
    private File croppedImage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_albums_activity);
        // Restores the path so a crop result arriving after the activity was recreated still finds
        // the cropped file.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CROPPED_IMAGE) != null) {
            croppedImage = new File(savedInstanceState.getString(STATE_CROPPED_IMAGE));
        }
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (croppedImage != null) {
            outState.putString(STATE_CROPPED_IMAGE, croppedImage.getAbsolutePath());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }


    @EventBusCallable
    public void onEvent(final FacebookAlbums.OpenAlbumEvent event) {
        final FragmentManager fm = getSupportFragmentManager();
        final String tag = FacebookPicturesFragment.class.getSimpleName();
        final Fragment fragment = fm.findFragmentByTag(tag);
        final FragmentTransaction ft = fm.beginTransaction();
        // Removing any pictures fragment already under this tag in the same transaction keeps at
        // most one attached; the back-stack entry lets Back undo the add and return to the albums
        // grid.
        if (fragment != null) {
            ft.remove(fragment);
        }
        final String albumId = event.getAlbum().getId();
        final Fragment picturesFragment = FacebookPicturesFragment.newInstance(albumId);
        ft.add(R.id.facebook_albums_container, picturesFragment, tag);
        ft.addToBackStack(null);
        // Commits even after state was saved instead of throwing, though the transaction may then
        // be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }


    @EventBusCallable
    public void onEvent(final FacebookAlbums.OpenPictureEvent event) {
        final FacebookAlbums.FacebookPicture picture = event.getPicture();
        // The large variant is downloaded because it becomes the crop source.
        final String pictureUrl = picture.getLargePicture();
        final ContentDownloader contentDownloader = ContentDownloaderFactory.contentDownloader(pictureUrl);
        contentDownloader.withProgressDialog(this, null);
        // Results come back through contentDownloadListener; on failure only a long toast is
        // shown.
        contentDownloader.acquire(contentDownloadListener);
    }


    private final ContentDownloader.ContentDownloadListener contentDownloadListener = new ContentDownloader.ContentDownloadListener() {

        @Override
        public void onFailure() {
            SafeToast.showLong(R.string.could_not_retrieve_picture);
        }


        @Override
        public void onDownloading() {
        }


        @Override
        public void onReceived(final File bitmapFile) {
            launchCropUtility(bitmapFile);
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CROP_REQUEST: {
                // Any other result code, such as a cancelled crop, keeps the activity open on the
                // current grid.
                if (resultCode == RESULT_OK) {
                    // If the crop reported OK but the file is missing, the activity still finishes
                    // and the caller gets the default cancelled result.
                    if (croppedImage != null && croppedImage.exists()) {
                        final Intent intent = new Intent();
                        intent.setData(Uri.fromFile(croppedImage));
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        }
    }

    private void launchCropUtility(final File file) {
        try {
            // A new temp file in the default temporary directory for each crop; its path replaces
            // any earlier croppedImage.
            croppedImage = File.createTempFile("out_", ".jpg");
            final Uri output = Uri.fromFile(croppedImage);
            final CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(THUMBNAIL_SIZE, THUMBNAIL_SIZE, output);
            cropImageIntentBuilder.setSourceImage(Uri.fromFile(file));
            startActivityForResult(cropImageIntentBuilder.getIntent(this), CROP_REQUEST);
        } catch (final Exception e) {
            Timber.e(e, "Failed launch crop-image utility");
        }
    }


    /**
     * Opens the picker for a result; on success the caller's onActivityResult gets requestCode
     * with the cropped JPEG's file Uri as data.
     */
    public static void start(final Activity activity, final int requestCode) {
        final Intent intent = new Intent(activity, FacebookAlbumsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}

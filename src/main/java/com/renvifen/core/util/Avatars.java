/*
 * Chooses and displays user avatars, backed by a small disk cache in the app's cache directory.
 * Remote images are stored as PNG files named by the MD5 hash of their URL, so lookups, downloads
 * and writes all reach the same file for a given URL. When nothing is cached, callers fall back to
 * one of eleven bundled placeholder images chosen from the user id; the raw variants are copied
 * into the files directory when first needed. Most setAvatar overloads hand their arguments to an
 * AvatarSetter builder, while the four-argument overload drives Picasso itself and caches as it
 * downloads.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cydero.io.FileUtils;
import com.cydero.io.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class Avatars {

    /**
     * Drawable placeholders, indexed by user id modulo the array length; kept in the same numbered
     * order as DEFAULT_AVATARS_RAW.
     */
    public static final int[] DEFAULT_AVATARS = new int[]{
            R.drawable.unknown_user_0,
            R.drawable.unknown_user_1,
            R.drawable.unknown_user_2,
            R.drawable.unknown_user_3,
            R.drawable.unknown_user_4,
            R.drawable.unknown_user_5,
            R.drawable.unknown_user_6,
            R.drawable.unknown_user_7,
            R.drawable.unknown_user_8,
            R.drawable.unknown_user_9,
            R.drawable.unknown_user_10
    };

    /**
     * Raw-resource copies of the same placeholders, used where a file path rather than a drawable
     * id is needed.
     */
    public static final int[] DEFAULT_AVATARS_RAW = new int[]{
            R.raw.unknown_user_0,
            R.raw.unknown_user_1,
            R.raw.unknown_user_2,
            R.raw.unknown_user_3,
            R.raw.unknown_user_4,
            R.raw.unknown_user_5,
            R.raw.unknown_user_6,
            R.raw.unknown_user_7,
            R.raw.unknown_user_8,
            R.raw.unknown_user_9,
            R.raw.unknown_user_10
    };

    public static int getDefaultAvatarForUserId(long userId) {

        // The cast to int happens before the modulo, so only the low 32 bits of the id count;
        // Java's remainder keeps the sign, hence the correction below. Example: id 25 gives 3,
        // while id -3 gives -3 and then 8.
        int mod = (int) userId % DEFAULT_AVATARS.length;
        if (mod < 0) mod += DEFAULT_AVATARS.length;
        int avatar = DEFAULT_AVATARS[mod];
        // For the DICE game every user gets the first placeholder, whatever the id.
        if (Config.GAME == Enums.Games.DICE) {
            avatar = DEFAULT_AVATARS[0];
        }
        return avatar;
    }

    public static String getDefaultRawAvatarUriForUserId(long userId) {
        int resourceId = getDefaultRawAvatarForUserId(userId);
        // The name embeds the resource id, so each placeholder is copied only while its file is
        // missing and reused afterwards.
        String fileName = "raw_unknown_user_resource_" + resourceId;
        String url;
        Context context = Application.getContext();
        url = FileUtils.getFilesDirUrl(context, fileName);
        File destinationFile = new File(url);
        if (!destinationFile.exists()) {
            url = FileUtils.copyRawResourceToFilesDir(
                    context, resourceId, fileName);
        }
        return url;
    }

    public static int getDefaultRawAvatarForUserId(long userId) {

        // Same index rule as getDefaultAvatarForUserId but without the DICE override, so under
        // DICE the raw and drawable choices can differ.
        int mod = (int) userId % DEFAULT_AVATARS_RAW.length;
        if (mod < 0) mod += DEFAULT_AVATARS_RAW.length;
        return DEFAULT_AVATARS_RAW[mod];
    }

    /**
     * Returns the cached file path when the URL is already on disk. Otherwise it starts a
     * background download and returns the placeholder path, so the real image only comes back from
     * a later call after fetch has written it. A null URL goes straight to the placeholder.
     */
    public static String getPathForUserIdAndUrl(long userId, String url) {
        if (url != null) {
            if (isInDiskCache(url)) {
                return getFile(url).getAbsolutePath();
            } else {
                fetch(url);
            }
        }
        return getDefaultRawAvatarUriForUserId(userId);
    }

    public static void setAvatar(ImageView userPicture, SuggestedGame game) {
        new AvatarSetter(userPicture)
                .fromSuggestedGame(game)
                .set();
    }

    public static void setAvatar(ImageView userPicture, SuggestedUser suggestedUser) {
        new AvatarSetter(userPicture)
                .fromSuggestedUser(suggestedUser)
                .set();
    }

    public static void setAvatar(final ImageView imageView, final @Nullable String uri) {
        new AvatarSetter(imageView)
                .fromUrl(uri)
                .set();
    }

    public static void setAvatar(final ImageView imageView, final @Nullable String uri, final long userId) {
        new AvatarSetter(imageView)
                .fromUrl(uri)
                .withUser(userId)
                .set();
    }

    public static void setAvatar(final ImageView imageView,
                                 final @Nullable String uri,
                                 final int failoverResource) {
        new AvatarSetter(imageView)
                .fromUrl(uri)
                .placeholder(failoverResource)
                .set();
    }

    public static void setAvatar(final ImageView imageView,
                                 final String uri,
                                 final int placeholder,
                                 final int error) {
        // A null or empty URL shows the placeholder at once; the error resource goes unused then.
        if (uri != null && !uri.isEmpty()) {
            final String hash = StringUtils.md5(uri);

            if (isInDiskCache(uri, hash)) {
                final Uri localUri = getLocalUri(uri, hash);
                Picasso.with(imageView.getContext())
                        .load(localUri)
                        .placeholder(placeholder)
                        .error(error)
                        .into(imageView);

            } else {
                // On a cache miss this transformation writes the decoded bitmap to disk as a side
                // effect and returns it unchanged, so the next call for the URL takes the
                // local-file branch.
                Transformation saveTransformation = new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        writeBitmapToDiskCache(uri, hash, bitmap);
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso folds transformation keys into its memory-cache key, so this
                        // must stay constant for identical requests to share entries.
                        return "Save to Disk Cache";
                    }
                };

                Picasso.with(imageView.getContext())
                        .load(uri)
                        .placeholder(placeholder)
                        .error(error)
                        .transform(saveTransformation)
                        .into(imageView);

            }
        } else {
            imageView.setImageResource(placeholder);
        }
    }

    private static void writeBitmapToDiskCache(String uri, String hash, Bitmap bitmap) {
        File file = getFile(uri, hash);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean saved = false;
            try {
                // PNG is lossless, so Android ignores the quality value of 100.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                    fileOutputStream.flush();
                    saved = true;
                }
            } finally {
                fileOutputStream.close();
                // A file left behind after a failed compress would make isInDiskCache report a hit
                // for a broken image, so it is removed.
                if (!saved) {
                    file.delete();
                }
            }
        } catch (FileNotFoundException e) {
            // Failures are only logged; the caller gets no signal and the URL simply stays
            // uncached.
            Timber.e(e, "File not found when writing to disk cache");
        } catch (IOException e) {
            Timber.e(e, "IO exception when writing to disk cache");
        }
    }

    public static boolean isInDiskCache(final String uri) {
        final String hash = StringUtils.md5(uri);
        return isInDiskCache(uri, hash);
    }

    private static boolean isInDiskCache(final String uri, final String hash) {
        boolean inCache = false;
        if (uri != null) {
            final File file = getFile(uri, hash);
            // The file's presence is the only cache test; its contents are not checked.
            if (file != null && file.exists()) {
                inCache = true;
            }
        }
        return inCache;
    }

    @Nullable
    private static File getFile(@Nullable final String uri, final String hash) {
        // The path depends only on the hash, not on the uri argument.
        final File cacheDir = Application.getContext().getCacheDir();
        return new File(cacheDir, hash);
    }

    @Nullable
    public static File getFile(@Nullable final String uri) {
        // A null URL yields null rather than a path.
        return uri == null
                ? null
                : getFile(uri, StringUtils.md5(uri));
    }

    private static Uri getLocalUri(final String uri, final String hash) {
        return Uri.fromFile(getFile(uri, hash));
    }

    public static void setAvatar(final ImageView userPicture, final GenericGameSummary game,
                                 final long myUserId) {
        new AvatarSetter(userPicture)
                .fromGenericGameSummary(game)
                .set();
    }

    public static int getOrientationForUri(final Uri selectedImage) {
        // Stays 0 when the query returns no cursor, no row, or a null orientation value.
        int orientation = 0;
        final String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        final Cursor cursor = Application.getContext().getContentResolver()
                                   .query(selectedImage, projection, null, null, null);

        if (cursor != null) {
            final int orientationColumnIndex =
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            if (cursor.moveToFirst()) {
                orientation = cursor.isNull(orientationColumnIndex) ?
                    0 : cursor.getInt(orientationColumnIndex);
            }
            cursor.close();
        }
        return orientation;
    }

    public static void fetch(final String url) {
        final String hash = StringUtils.md5(url);
        // Only a successful load writes to the disk cache; failure and the prepare step do
        // nothing, so a failed download leaves no file.
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
                writeBitmapToDiskCache(url, hash, bitmap);
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(Application.getContext())
                .load(url)
                .into(target);
    }
}

/*
 * Converts Facebook SDK Graph responses into app models. buildFacebookAlbums turns the response's
 * "data" list into FacebookAlbum entries, each with a cover URL built from the album id and the
 * access token. buildAlbumOfPictures turns the same kind of list into FacebookPicture entries that
 * hold the smallest and largest image variants. Entries that fail to convert are logged and
 * dropped, so both methods return a list that may be shorter than the input but is never null. The
 * Graph interfaces give typed access to the response properties. Both models implement
 * ThumbnailHolder, and the two event classes simply carry a chosen album or picture.
 */
package com.renvifen.core.social.facebook;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public final class FacebookAlbums {

    /**
     * The two %s placeholders are filled in order with the album id and then the access token by
     * buildFacebookAlbumUrl.
     */
    public static final String FACEBOOK_ALBUM_URL = "https://graph.facebook.com/%s/picture?type=album&access_token=%s&type=small";

    @NotNull
    public static List<FacebookAlbum> buildFacebookAlbums(Response response, String accessToken) {
        // Reads the "data" property as album entries. If it is absent, the method returns an empty
        // list.
        GraphObjectList<AlbumGraph> albumList = response.getGraphObject().getPropertyAsList("data", AlbumGraph.class);

        List<FacebookAlbum> result;
        if (albumList == null) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
            for (AlbumGraph resultEntry : albumList) {
                // build() throws IllegalStateException for a null id, name or cover, or for a zero
                // count or time. Catching here drops just that album instead of failing the whole
                // list; for example, an album with count 0 is skipped.
                try {
                    FacebookAlbum albumEntry = new FacebookAlbum.Builder()
                            .withId(resultEntry.getId())
                            .withName(resultEntry.getName())
                            .withCover(buildFacebookAlbumUrl(resultEntry.getId(), accessToken))
                            .withCount(resultEntry.getCount())
                            .withUpdatedItem(resultEntry.getUpdatedTime())
                            .build();
                    result.add(albumEntry);
                } catch (Exception e) {
                    // Logs only the entry and not the exception, unlike the picture loop below.
                    Timber.e("Error parsing facebook album: %s", resultEntry);
                }
            }
        }
        return result;
    }

    @NotNull
    public static List<FacebookPicture> buildAlbumOfPictures(Response response) {
        GraphObject graphObject = response.getGraphObject();
        // A missing "data" property yields an empty list rather than an error.
        GraphObjectList<PictureGraph> photosList = graphObject.getPropertyAsList("data", PictureGraph.class);

        List<FacebookPicture> result;
        if (photosList == null) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
            for (PictureGraph pictureEntry : photosList) {
                try {
                    // Any exception while reading one picture's variants skips that picture only.
                    result.add(getFacebookPicture(pictureEntry));
                } catch (Exception e) {
                    Timber.e(e, "Error parsing facebook picture %s", pictureEntry);
                }
            }
        }
        return result;
    }

    private static FacebookPicture getFacebookPicture(PictureGraph listEntry) {
        // The picture field serves as both sizes when there are no variants. It also serves as
        // both if the variant list is empty, because the loop then changes neither value.
        String largePicture = listEntry.getPicture();
        String smallPicture = largePicture;
        FacebookPicture entry;

        // The sentinels make the first variant set both the maximum and the minimum. Example:
        // widths 720, 130 and 480 make large the 720 source and small the 130 source. Because the
        // comparisons are strict, a tie keeps the first variant seen.
        int maxSize = Integer.MIN_VALUE;
        int minSize = Integer.MAX_VALUE;
        List<PictureVariationGraph> images = listEntry.getImages();
        if (images == null) {
            entry = new FacebookPicture(smallPicture, largePicture, listEntry.getUpdatedTime());
        } else {
            for (PictureVariationGraph imageEntry : images) {
                int width = imageEntry.getWidth();
                if (width > maxSize) {
                    maxSize = width;
                    largePicture = imageEntry.getSource();
                }
                if (width < minSize) {
                    minSize = width;
                    smallPicture = imageEntry.getSource();
                }
            }
            entry = new FacebookPicture(smallPicture, largePicture, listEntry.getUpdatedTime());
        }
        return entry;
    }

    private static String buildFacebookAlbumUrl(String id, String accessToken) {
        return String.format(FACEBOOK_ALBUM_URL, id, accessToken);
    }

    public static class OpenPictureEvent {
        private final FacebookPicture picture;

        public OpenPictureEvent(FacebookPicture picture) {
            this.picture = picture;
        }

        public FacebookPicture getPicture() {
            return picture;
        }
    }

    public static class OpenAlbumEvent {
        private final FacebookAlbum album;

        public OpenAlbumEvent(FacebookAlbum album) {
            this.album = album;
        }

        public FacebookAlbum getAlbum() {
            return album;
        }
    }

    /**
     * Immutable album model. The private constructor means every instance comes from
     * Builder.build, which enforces the field checks.
     */
    public static class FacebookAlbum implements ThumbnailHolder {
        private final String id;
        private final String name;
        private final String cover;
        private final int count;
        private final long updatedItem;

        public String getId() {
            return id;
        }

        /**
         * Exposes the album name as the label.
         */
        public String getLabel() {
            return name;
        }

        @Override
        public String getThumbnail() {
            return cover;
        }

        public int getCount() {
            return count;
        }

        @Override
        public long getUpdatedItem() {
            return updatedItem;
        }

        private FacebookAlbum(String id, String name, String cover, int count, long updatedItem) {
            this.id = id;
            this.name = name;
            this.cover = cover;
            this.count = count;
            this.updatedItem = updatedItem;
        }

        public static class Builder {
            private String id;
            private String name;
            private String cover;
            private int count;
            private long updatedItem;

            public Builder withId(String id) {
                this.id = id;
                return this;
            }

            public Builder withName(String name) {
                this.name = name;
                return this;
            }

            public Builder withCover(String cover) {
                this.cover = cover;
                return this;
            }

            public Builder withCount(int count) {
                this.count = count;
                return this;
            }

            public Builder withUpdatedItem(Date updatedItem) {
                // A null date becomes 0, which build then rejects.
                this.updatedItem = updatedItem == null ? 0 : updatedItem.getTime();
                return this;
            }

            public FacebookAlbum build() throws IllegalStateException {
                // An album with no items or no update time is treated as invalid, alongside
                // missing text fields. The message includes this Builder's toString.
                if (id == null || name == null || cover == null || count == 0 || updatedItem == 0) {
                    throw new IllegalStateException("Invalid input data: " + this);
                }
                return new FacebookAlbum(id, name, cover, count, updatedItem);
            }

        }
    }

    /**
     * Picture model with separate thumbnail and full-size URLs. Unlike albums, it accepts a null
     * time, which is stored as 0.
     */
    public static class FacebookPicture implements ThumbnailHolder {

        private final String smallPicture;
        private final String largePicture;
        private final long updatedTime;

        public FacebookPicture(String smallPicture, String largePicture, Date updatedTime) {
            this.smallPicture = smallPicture;
            this.largePicture = largePicture;
            this.updatedTime = updatedTime != null ? updatedTime.getTime() : 0;
        }

        @Override
        public String getThumbnail() {
            return smallPicture;
        }

        @Override
        public long getUpdatedItem() {
            return updatedTime;
        }

        public String getLargePicture() {
            return largePicture;
        }
    }

    /**
     * One image variant of a picture. buildAlbumOfPictures compares these by width and keeps their
     * source URLs.
     */
    public interface PictureVariationGraph extends GraphObject {

        String getSource();

        int getHeight();

        int getWidth();
    }

    public interface PictureGraph extends GraphObject {

        /**
         * May be null, which getFacebookPicture handles by using the single picture URL for both
         * sizes.
         */
        List<PictureVariationGraph> getImages();

        String getPicture();

        Date getUpdatedTime();

    }

    /**
     * Album fields read by buildFacebookAlbums. A count of 0 or a null updated time makes the
     * album be skipped.
     */
    public interface AlbumGraph extends GraphObject {

        String getId();

        String getName();

        int getCount();

        Date getUpdatedTime();
    }

}

/*
 * List adapter that shows ThumbnailHolder items as images in grid cells, loaded asynchronously
 * with Picasso. update replaces the whole contents. Subclasses can change the placeholder drawable
 * or how each image is bound.
 */
package com.renvifen.core.modules.settings.thumbnails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsAdapter<ThumbHolder extends ThumbnailHolder> extends BaseAdapter {
    private final List<ThumbHolder> thumbHolders = new ArrayList<ThumbHolder>();
    protected final LayoutInflater inflater;

    public ThumbnailsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return thumbHolders.size();
    }

    @Override
    public ThumbHolder getItem(int position) {
        return thumbHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across update calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView thumb;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.thumbnail_item, null);
            thumb = (ImageView) convertView.findViewById(R.id.thumbnail);
            // The ImageView is kept as the row's tag so recycled rows skip the findViewById
            // lookup.
            convertView.setTag(thumb);
        } else
            thumb = (ImageView) convertView.getTag();
        setupThumbnail(getItem(position), thumb);
        return convertView;
    }

    protected void setupThumbnail(ThumbHolder album, ImageView image) {
        // The same default drawable shows while loading and if loading fails.
        Picasso.with(image.getContext()).load(album.getThumbnail()).placeholder(getDefaultDrawable()).error(getDefaultDrawable()).into(image);
    }

    protected int getDefaultDrawable() {
        return R.drawable.unknown_user;
    }

    public void update(List<ThumbHolder> albums) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list are not seen until the next update.
        thumbHolders.clear();
        thumbHolders.addAll(albums);
        notifyDataSetChanged();
    }
}

/*
 * Extends the thumbnail adapter so that each album cell also shows the album's name, while the
 * parent still builds the cell and its picture.
 */
package com.renvifen.core.modules.settings.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.settings.thumbnails.ThumbnailsAdapter;
import com.renvifen.core.social.facebook.FacebookAlbums;

/**
 * Album cells: the cover with the album's name.
 */
public class AlbumsAdapter extends ThumbnailsAdapter<FacebookAlbums.FacebookAlbum> {

    public AlbumsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Each bind sets the label and forces it visible, so a recycled cell always shows the name
        // of the album now at this position.
        TextView label = (TextView) view.findViewById(R.id.thumbnail_label);
        label.setText(getItem(position).getLabel());
        label.setVisibility(View.VISIBLE);
        return view;
    }
}

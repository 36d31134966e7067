/*
 * Wraps one fixed view as a one-row adapter with no model item, so a RecursiveAdapter can place
 * headers or footers between other children. getView returns the same view for its single position
 * and ignores convertView.
 */
package com.cydero.viewutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.ViewUtils;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Adapter holding a single view, for interleaving header / footer views within
 * a list of adapters.
 */
public class SingleViewAdapter<T> extends ModelDrivenBaseAdapter<T> {

    @SuppressWarnings("unused")
    private static final String TAG = SingleViewAdapter.class.getCanonicalName();
    private final View view;

    public SingleViewAdapter(final View view) {
        this.view = view;
    }

    public <U> SingleViewAdapter(final Context context, final U item,
                                 final ModelDrivenViewProvider<? super U, ? extends View> provider) {
        // The provider gets a null convertView and parent, so it inflates and binds a new view for
        // item once.
        this(provider.recycle(LayoutInflater.from(context), null, null, item));
    }

    public SingleViewAdapter(final Context context, final int resource) {
        this(LayoutInflater.from(context).inflate(resource, null, false));
    }

    @Override
    public List<Integer> getLayouts() {
        // Null means a RecursiveAdapter registers no layout for this view, so the view gets no
        // view type there.
        return null;
    }

    @Override
    public int getLayout(final int position) {
        return 0;
    }

    @Override
    public boolean isItem(final int position) {
        return false;
    }

    @Override
    public Object getItemForId(final long id) {
        // The view is returned for every id, not just for this adapter's own id.
        return view;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The only position is 0, so the id is always 0.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Nullable
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return view;
    }

    @SuppressWarnings("unused")
    public SingleViewAdapter<T> setClickMap(final Map<Integer, View.OnClickListener> map) {
        // Returns this so the call can be chained after construction.
        ViewUtils.setClickMap(view, map);
        return this;
    }
}

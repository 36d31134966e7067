/*
 * Base provider that fills its layouts once from defineLayouts and serves views for items. recycle
 * casts the convert view and calls typedRecycle, which inflates from getLayout(item) only when no
 * view is given, passes the view through reset, then applies the click map. Listeners added with
 * withListener are keyed by view id and applied on every later recycle.
 */
package com.cydero.viewutils.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.ViewUtils;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Class that is used as a helper to inflate new view objects / to recycle previous
 * ones / and to configure the views with required click listeners where possible.</p>
 */
public abstract class ModelDrivenViewProviderImpl<Item, GenericView extends View>
        implements ModelDrivenViewProvider<Item, GenericView> {

    /**
     * Holds one listener per view id. A second withListener call for the same id replaces the
     * first listener.
     */
    protected final Map<Integer, ItemAwareOnClickListener<? super Item>> clickMap = new HashMap<>();

    protected final List<Integer> layouts = new ArrayList<>();

    /**
     * defineLayouts runs inside this constructor, before subclass fields are initialized, so
     * implementations must not read their own instance fields.
     */
    protected ModelDrivenViewProviderImpl() {
        for (final int layout : defineLayouts()) {
            layouts.add(layout);
        }
    }

    @SuppressWarnings("unused")
    protected abstract int[] defineLayouts();

    protected GenericView typedRecycle(final LayoutInflater inflater, @Nullable final GenericView convertView,
                                       final ViewGroup parent, final Item item) {

        // Inflation uses the parent for layout params but does not attach the view to it. reset is
        // applied to both new and reused views.
        final GenericView newView =
                reset(convertView == null ? inflate(inflater, parent, item) : convertView);

        // Listeners are applied again on every call with the current item, so a reused view is
        // bound to the item it now shows.
        ViewUtils.setClickMap(clickMap, item, newView);

        return newView;
    }

    @SuppressWarnings("unused,WeakerAccess")
    public GenericView reset(final GenericView view) {
        return view;
    }

    private GenericView inflate(final LayoutInflater inflater, final ViewGroup parent, final int layout) {
        //noinspection unchecked
        return (GenericView) inflater.inflate(layout, parent, false);
    }

    protected GenericView inflate(final LayoutInflater inflater, final ViewGroup parent, final Item item) {
        return inflate(inflater, parent, getLayout(item));
    }

    @Override
    public ModelDrivenViewProviderImpl<Item, GenericView> withListener(final int viewId,
                                                                       final ItemAwareOnClickListener<? super Item> listener) {

        clickMap.put(viewId, listener);
        return this;
    }

    @Override
    public ModelDrivenViewProviderImpl<Item, GenericView> clearListener(final int viewId) {
        clickMap.remove(viewId);
        return this;
    }

    @Override
    public List<Integer> getLayouts() {
        return layouts;
    }

    @SuppressWarnings("unchecked")
    @Override
    public GenericView recycle(final LayoutInflater inflater, final View convertView,
                               final ViewGroup parent, final Item item) {

        return typedRecycle(inflater, (GenericView) convertView, parent, item);
    }
}

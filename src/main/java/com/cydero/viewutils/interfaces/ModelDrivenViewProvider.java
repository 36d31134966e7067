/*
 * Contract for turning a model item into a view: picking its layout, listing every layout it may
 * use, inflating or recycling and binding a view, and managing click listeners per view id.
 */
package com.cydero.viewutils.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ModelDrivenViewProvider<Item, GenericView extends View> {
    int getLayout(Item item);

    List<Integer> getLayouts();

    GenericView recycle(LayoutInflater inflater, @Nullable View convertView, ViewGroup parent, Item item);

    ModelDrivenViewProvider<Item, GenericView> withListener(int id, ItemAwareOnClickListener<? super Item> listener);

    ModelDrivenViewProvider<Item, GenericView> clearListener(int id);
}

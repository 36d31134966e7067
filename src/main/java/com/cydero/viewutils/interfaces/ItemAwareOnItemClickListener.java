/*
 * Item-click callback shaped like AdapterView's, with the item at that position added; parent may
 * be null.
 */
package com.cydero.viewutils.interfaces;

import android.view.View;
import android.widget.AdapterView;

import org.jetbrains.annotations.Nullable;

public interface ItemAwareOnItemClickListener<T> {
    void onItemClick(@Nullable AdapterView<?> parent, View view, int position, long id, T item);
}

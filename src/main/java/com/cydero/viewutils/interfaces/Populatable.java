package com.cydero.viewutils.interfaces;

/**
 * A view that shows itself from an item.
 */
public interface Populatable<T> {
    void setItem(T item);
}

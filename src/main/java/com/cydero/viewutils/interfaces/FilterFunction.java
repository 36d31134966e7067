package com.cydero.viewutils.interfaces;

public interface FilterFunction<T> {
    /**
     * @return true to keep the item for this constraint
     */
    boolean filter(T item, CharSequence constraint);
}

package com.cydero.viewutils.interfaces;

import java.util.List;

/**
 * Told of the current selection whenever it changes.
 */
public interface Updateable<T> {
    void update(List<? extends T> selected);
}

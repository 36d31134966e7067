package com.cydero.viewutils.interfaces;

import android.view.View;

import java.util.Map;

/**
 * A view that keeps its children by id.
 */
public interface ViewHolder {
    Map<Integer, ? extends View> getHolderMap();
}

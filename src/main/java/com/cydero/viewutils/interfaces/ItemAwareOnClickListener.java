/*
 * Click callback given the bound item, the clicked view and the view that encloses it.
 */
package com.cydero.viewutils.interfaces;

import android.view.View;

public interface ItemAwareOnClickListener<T> {
    void onClick(T item, View clickedView, View encasingView);
}

/*
 * Extends the base provider so that every view it inflates or recycles is given the item through
 * setItem. This happens after the base class has reset the view and applied its click listeners.
 */
package com.cydero.viewutils.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.interfaces.Populatable;

/**
 * A ViewProvider whose views populate themselves from the item.
 */
public abstract class ModelDrivenPopulatableProvider<Item, GenericView extends View & Populatable<? super Item>>
        extends ModelDrivenViewProviderImpl<Item, GenericView> {

    @Override
    public GenericView typedRecycle(final LayoutInflater inflater, final GenericView convertView,
                                    final ViewGroup parent, final Item item) {

        final GenericView view = super.typedRecycle(inflater, convertView, parent, item);
        view.setItem(item);
        return view;

    }
}

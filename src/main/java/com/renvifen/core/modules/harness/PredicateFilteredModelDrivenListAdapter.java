package com.renvifen.core.modules.harness;

import android.content.Context;
import android.view.View;

import com.android.internal.util.Predicate;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the items of a live list that pass the predicate. The shown rows are worked out
 * again on each notifyDataSetChanged, so items added to the list appear then.
 */
public class PredicateFilteredModelDrivenListAdapter<Item, V extends View> extends ModelDrivenListAdapter<Item, V> {
    private Predicate<? super Item> predicate;

    public PredicateFilteredModelDrivenListAdapter(Context context, List<? extends Item> list, ModelDrivenViewProvider<? super Item, ? extends V> provider) {
        super(context, list, provider);
    }

    public void setPredicate(Predicate<? super Item> predicate) {
        this.predicate = predicate;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        List<Item> visible = new ArrayList<>();
        for (Item item : list) {
            if (predicate == null || predicate.apply(item)) {
                visible.add(item);
            }
        }
        visibleList = visible;
        super.notifyDataSetChanged();
    }
}

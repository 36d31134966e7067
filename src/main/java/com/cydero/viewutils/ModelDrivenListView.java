/*
 * Keeps a typed adapter alongside ListView's own and hooks the three ways the checked set changes:
 * performItemClick, setItemChecked and clearChoices. The first two check the cap through
 * refusesCheck before passing on to ListView. After a change, each of the three calls
 * notifyUpdateables. That method rebuilds the selected list from getCheckedItemIds and hands it to
 * every registered Updateable. The click path also gives the listener the typed item.
 */
package com.cydero.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.interfaces.Updateable;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView over a {@link ModelDrivenListAdapter} that reports its checked items typed, can cap
 * how many are checked, and tells registered Updateables whenever the checked set changes.
 * Checked items are found by id; the adapter's ids are the items' hash codes.
 */
public class ModelDrivenListView<T> extends ListView {

    /**
     * Kept separately from ListView's adapter so its typed lookups can be reached;
     * setModelDrivenAdapter sets both together.
     */
    private ModelDrivenListAdapter<? extends T, ?> adapter;
    private final List<Updateable<? super T>> updateables = new ArrayList<>();
    private ItemAwareOnItemClickListener<T> onItemClickedListener;
    private int maximumCheckable;

    public ModelDrivenListView(Context context) {
        super(context);
    }

    public ModelDrivenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModelDrivenAdapter(ModelDrivenListAdapter<? extends T, ?> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /**
     * Unchecked cast: the caller picks U, and a wrong choice only fails later, where the items are
     * used.
     */
    @SuppressWarnings("unchecked")
    public <U> ModelDrivenListAdapter<U, ?> getTypedAdapter() {
        return (ModelDrivenListAdapter<U, ?>) adapter;
    }

    public List<T> getSelected() {
        List<T> selected = new ArrayList<>();
        // ListView returns no ids unless a choice mode is set and the adapter has stable ids, so
        // the list is empty otherwise.
        for (long id : getCheckedItemIds()) {
            selected.add(adapter.getTypedItemForId(id));
        }
        return selected;
    }

    public boolean isItemCheckedById(long id) {
        // A linear scan over the checked ids.
        for (long checked : getCheckedItemIds()) {
            if (checked == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checking more than max items is refused, and {@link #onMaximumExceeded()} is called.
     */
    public void setMaximumCheckable(int max) {
        // A value of zero or less means there is no cap, since refusesCheck only acts when
        // maximumCheckable > 0.
        maximumCheckable = max;
    }

    protected void onMaximumExceeded() {
    }

    public void registerUpdateable(Updateable<? super T> updateable) {
        updateables.add(updateable);
    }

    public void setOnItemClickedListener(ItemAwareOnItemClickListener<T> listener) {
        onItemClickedListener = listener;
    }

    /**
     * Only a new check is refused, so clicking or unchecking an already checked item still works
     * at the cap. For example, with a cap of 3 and 3 items checked, clicking a fourth calls
     * onMaximumExceeded and changes nothing.
     */
    private boolean refusesCheck(int position) {
        if (maximumCheckable > 0 && !isItemChecked(position) && getCheckedItemCount() >= maximumCheckable) {
            onMaximumExceeded();
            return true;
        }
        return false;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (refusesCheck(position)) {
            // The click is reported as handled, so nothing else acts on it. No Updateable or
            // listener call follows.
            return true;
        }
        boolean handled = super.performItemClick(view, position, id);
        // Runs after super so the Updateables see the checked set as changed by this click.
        notifyUpdateables();
        if (onItemClickedListener != null) {
            onItemClickedListener.onItemClick(this, view, position, id, adapter.getTypedItem(position));
        }
        return handled;
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Unchecking never counts against the cap.
        if (value && refusesCheck(position)) {
            return;
        }
        super.setItemChecked(position, value);
        notifyUpdateables();
    }

    @Override
    public void clearChoices() {
        super.clearChoices();
        // Updateables then receive the now empty selection.
        notifyUpdateables();
    }

    private void notifyUpdateables() {
        // Built once and shared by every Updateable, so one that modifies the list changes what
        // the later ones receive.
        List<T> selected = getSelected();
        for (Updateable<? super T> updateable : updateables) {
            updateable.update(selected);
        }
    }
}

/*
 * Presents several child adapters as one list by laying their positions end to end. Every
 * position-based call walks the children in order, subtracting each child's count until the
 * position falls inside one, and then delegates with that local index. View types come from the
 * shared layouts list, which is filled as children are added, so one layout id maps to one view
 * type across all children. Listeners, the enabled predicate, change notices and filtering are
 * pushed down to the children present at the time of the call.
 */
package com.cydero.viewutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;

import com.android.internal.util.Predicate;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.Nullable;

/**
 * <p>An adapter that is built out of existing adapters.</p>
 */
public class RecursiveAdapter<T> extends ModelDrivenBaseAdapter<T> {

    @SuppressWarnings("unused")
    private static final String TAG = RecursiveAdapter.class.getCanonicalName();

    /**
     * Children in display order. Their counts are summed to map positions, so inserting an entry
     * shifts the position of every later child.
     */
    protected final List<ModelDrivenBaseAdapter<? extends T>> adapters = new ArrayList<>();
    /**
     * Union of all child layout ids in first-seen order, without duplicates. A view type is an
     * index into this list, so this class only ever appends to it.
     */
    final List<Integer> layouts = new ArrayList<>();


    /**
     * Each child's layouts are registered as it is added, so view types exist before the first
     * getView.
     */
    public RecursiveAdapter(final List<ModelDrivenBaseAdapter<? extends T>> adapters) {
        this.adapters.addAll(adapters);
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            addLayout(adapter);
        }
    }

    public RecursiveAdapter(final ModelDrivenBaseAdapter<? extends T>... adapters) {
        Collections.addAll(this.adapters, adapters);
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            addLayout(adapter);
        }
    }

    public void addAdapter(final ModelDrivenBaseAdapter<? extends T> adapter) {
        adapters.add(adapter);
        addLayout(adapter);
    }

    /**
     * Inserting at an index shifts the positions of later children, but their view types stay the
     * same because layouts is only ever appended to. List.add throws IndexOutOfBoundsException for
     * an index outside 0..size.
     */
    public void addAdapter(final ModelDrivenBaseAdapter<? extends T> adapter, final int index) {
        adapters.add(index, adapter);
        addLayout(adapter);
    }

    @SuppressWarnings("unused")
    public void addView(final View view) {
        // Single views skip addLayout. A SingleViewAdapter reports no layouts, so there would be
        // nothing to register.
        adapters.add(new SingleViewAdapter<T>(view));
    }

    @SuppressWarnings("unused")
    public void addView(final Context context, final int resource) {
        // Inflating with a null root means the layout params of the XML root are not applied.
        addView(LayoutInflater.from(context).inflate(resource, null));
    }

    @SuppressWarnings("unused")
    public <U> void addView(final Context context, final U item,
                            final ModelDrivenViewProvider<U, ? extends View> provider) {
        // The provider gets a null convertView and parent, so it inflates and binds a new view for
        // item once.
        addView(provider.recycle(LayoutInflater.from(context), null, null, item));
    }

    @SuppressWarnings("unused")
    public void addView(final View view, final int index) {
        adapters.add(index, new SingleViewAdapter<T>(view));
    }

    @SuppressWarnings("unused")
    public void addView(final Context context, final int resource, final int index) {
        addView(LayoutInflater.from(context).inflate(resource, null), index);
    }

    @SuppressWarnings("unused")
    public <U> void addView(final Context context, final U item,
                            final ModelDrivenViewProvider<U, ? extends View> provider,
                            final int index) {
        addView(provider.recycle(LayoutInflater.from(context), null, null, item), index);
    }

    @Override
    public int getCount() {
        // Recomputed on every call from the children's current counts. It is zero when there are
        // no children.
        int count = 0;
        for (final ModelDrivenBaseAdapter<?> adapter : adapters) {
            count += adapter.getCount();
        }

        return count;
    }

    @Override
    public Object getItem(final int position) {
        // The position is mapped twice, once to pick the child and once for its local index. Both
        // walks use the same counts, so they agree.
        return getAdapter(position).getItem(getSubIndex(position));
    }

    @Override
    public long getItemId(final int position) {
        // Ids are the children's own ids, so getItemForId can resolve them.
        return getAdapter(position).getItemId(getSubIndex(position));
    }

    @Override
    public int getItemViewType(final int position) {
        final int layout = getAdapter(position).getLayout(getSubIndex(position));
        // indexOf returns -1 for a layout that is not registered, as with SingleViewAdapter's 0
        // unless some child lists 0. AdapterView treats -1 as ITEM_VIEW_TYPE_IGNORE, so such views
        // are not recycled.
        return layouts.indexOf(layout);
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each distinct layout id across all children.
        return layouts.size();
    }

    @Nullable
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView goes straight to the child. The view type mapping ensures it was built from
        // the same layout id.
        return getAdapter(position).getView(getSubIndex(position), convertView, parent);
    }

    /**
     * Returns position plus the counts of the adapters before src, using equals to compare.
     */
    private int getSuperIndex(final ModelDrivenBaseAdapter<? extends T> src, final int position) {
        // Example with children of counts 3, 1 and 5: for the third child, local position 2
        // becomes 2 + 3 + 1 = 6. If src is not in the list, every count is added.
        int count = position;

        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            if (src.equals(adapter)) {
                break;
            }
            count += adapter.getCount();
        }

        return count;
    }

    @SuppressWarnings("WeakerAccess")
    public int getSubIndex(int position) {
        // Example with counts 3, 1 and 5 and position 5: 5 ≥ 3 leaves 2, 2 ≥ 1 leaves 1, and 1 <
        // 5, so 1 is returned. A position at or past the total count runs off the end and throws.
        for (final ModelDrivenBaseAdapter<?> adapter : adapters) {
            if (position >= adapter.getCount()) {
                position -= adapter.getCount();
            } else {
                return position;
            }
        }

        throw new ArrayIndexOutOfBoundsException();
    }

    public ModelDrivenBaseAdapter<? extends T> getAdapter(int position) {
        // Same walk as getSubIndex, but it returns the child instead of the remainder. Children
        // with a count of 0 are always skipped.
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            if (position >= adapter.getCount()) {
                position -= adapter.getCount();
            } else {
                return adapter;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public List<Integer> getLayouts() {
        return layouts;
    }

    @Override
    public int getLayout(final int position) {
        return getAdapter(position).getLayout(getSubIndex(position));
    }

    @Override
    public RecursiveAdapter<T> setOnActionButtonClickedListener(
            final ItemAwareOnItemClickListener<? super T> itemAwareOnItemClickListener) {

        // Each child gets its own wrapper, which converts the child's local position to a position
        // in this adapter through getSuperIndex at click time, so the current counts are used.
        // Children added after this call get no listener.
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            adapter.setOnActionButtonClickedListener(new ItemAwareOnItemClickListener<T>() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, final long id, final T item) {
                    itemAwareOnItemClickListener.onItemClick(parent, view,
                            getSuperIndex(adapter, position), id, item);
                }
            });
        }

        return this;
    }

    @Override
    public Object getItemForId(final long id) {
        // The first child in list order that returns non-null wins, and null is returned if none
        // does. SingleViewAdapter returns its view for any id, so list order decides which child
        // answers.
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            final Object item = adapter.getItemForId(id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean hasStableIds() {
        // True only if every child has stable ids, and true when there are no children. Once the
        // result is false, && stops querying the remaining children.
        boolean out = true;

        for (final ModelDrivenBaseAdapter<?> adapter : adapters) {
            out = out && adapter.hasStableIds();
        }

        return out;
    }

    @Override
    public boolean isItem(final int position) {
        return getAdapter(position).isItem(getSubIndex(position));
    }

    private void addLayout(final ModelDrivenBaseAdapter<? extends T> adapter) {
        // SingleViewAdapter returns null here, so a null list is skipped. contains keeps each id
        // once, at the index where it first appeared.
        if (adapter.getLayouts() != null) {
            for (final int layout : adapter.getLayouts()) {
                if (!layouts.contains(layout)) {
                    layouts.add(layout);
                }
            }
        }
    }

    @Override
    public void setEnabledPredicate(final Predicate<? super T> enabledPredicate) {
        // set for all subadapters
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            // Children added after this call do not receive the predicate.
            adapter.setEnabledPredicate(enabledPredicate);
        }
    }

    /**
     * Circumnavigates the quirk of BaseAdapter.isEnabled() where there is no item argument.
     */
    @Override
    public boolean isEnabled(final int position) {
        return getAdapter(position).isEnabled(getSubIndex(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // Children are notified first, so this adapter's observers, told last by super, read the
        // updated child counts.
        for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    private final Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Runs on the Filter's worker thread. The latch, sized to the number of children,
            // blocks until every child's filter reports completion. With no children the count is
            // zero and await returns at once.
            final CountDownLatch countDownLatch = new CountDownLatch(adapters.size());
            for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
                adapter.getFilter().filter(constraint, new FilterListener() {
                    @Override
                    public void onFilterComplete(final int count) {
                        countDownLatch.countDown();
                    }
                });
            }

            try {
                countDownLatch.await();
            } catch (final InterruptedException e) {
                // do nothing
            }

            // No results are built here, because each child keeps its own filtered data.
            // publishResults only triggers a refresh.
            return null;

        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread after the wait, refreshing the children and then this adapter.
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}

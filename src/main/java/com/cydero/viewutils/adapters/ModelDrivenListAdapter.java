package com.cydero.viewutils.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.cydero.viewutils.ViewUtils;
import com.cydero.viewutils.interfaces.Actionable;
import com.cydero.viewutils.interfaces.FilterFunction;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An adapter that behaves like a normal list but is a little nicer for providing views. The adapter makes
 * no guarantees that it will properly handle multiple view types.
 *
 * @param <Item>        the type of the items in this list
 * @param <GenericView> the View for each item
 */
public class ModelDrivenListAdapter<Item, GenericView extends View> extends ModelDrivenBaseAdapter<Item> {

  private static final String TAG = ModelDrivenListAdapter.class.getCanonicalName();
  private FilterFunction<? super Item> filterFunction;

  /**
   * Written by the filter on its worker thread. A null or empty value means no filter is applied.
   */
  public CharSequence constraint;
  protected final ModelDrivenViewProvider<Item, ? extends GenericView> provider;
  protected final LayoutInflater inflater;
  /**
   * list holds every item; visibleList holds the rows shown. They are the same object while
   * unfiltered.
   */
  protected List<? extends Item> list, visibleList;
  private final Map<Integer, ItemAwareOnClickListener<? super Item>> clickMap = new HashMap<>();

  public ModelDrivenListAdapter(
      Context context,
      final List<? extends Item> list,
      ModelDrivenViewProvider<? super Item, ? extends GenericView> provider) {
    super();

    this.list = list;
    this.visibleList = this.list;

    this.provider = (ModelDrivenViewProvider<Item, ? extends GenericView>) provider;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * @return The layouts of the provider for this adapter. This is in a separate method so subclasses may manipulate
   * this list
   */
  @Override
  @NotNull
  public List<Integer> getLayouts() {
    return provider.getLayouts();
  }

  @Override
  public int getLayout(int position) {
    return provider.getLayout(getTypedItem(position));
  }

  @Override
  public boolean isItem(int position) {
    return true;
  }

  @Override
  public Object getItemForId(long id) {
    for (Item t : this.list) {
      // Ids are hashCodes, so items that are equal share an id and the first match wins. This
      // searches all items, not only the visible ones.
      if (t.hashCode() == id) return t;
    }
    return null;
  }

  @Override
  public int getCount() {
    return visibleList.size();
  }

  @Override
  public Object getItem(int position) {
    // A position past the visible rows yields null instead of throwing.
    return position < visibleList.size() ? visibleList.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    Object t = getItem(position);
    // A null item gets id 0. hasStableIds holds only while items keep the same hashCode.
    return t != null ? t.hashCode() : 0;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public int getItemViewType(int position) {
    // Gives -1 if the provider's layout for this item is missing from getLayouts.
    return getLayouts().indexOf(getLayout(position));
  }

  @Override
  public int getViewTypeCount() {
    return getLayouts().size();
  }

  @Nullable
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final GenericView view = provider.recycle(this.inflater, convertView, parent, getTypedItem(position));

    // Set the enabled state if applicable
    if (enabledPredicate != null) {
      view.setEnabled(enabledPredicate.apply(getTypedItem(position)));
    }

    // Reapplied on every bind because a recycled view now shows a different item.
    ViewUtils.setClickMap(clickMap, getTypedItem(position), view);

    if (actionButtonListener != null && view instanceof Actionable) {
      ((Actionable) view).getActionButton(getLayout(position)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionButtonListener.onItemClick(null, view, position, getItemId(position), getTypedItem(position));
        }
      });
    }
    return view;
  }

  /**
   * Sets the listener to be called for the given id. This listener will not be set
   * if there is no view with the given resource id
   *
   * @param resourceId the resource id to listen for
   * @param listener   the listener to be used for the given id
   */
  public void setClickListener(int resourceId, ItemAwareOnClickListener<? super Item> listener) {
    // Only views bound after this call get the listener; rows already on screen get it when
    // rebound.
    clickMap.put(resourceId, listener);
  }

  public void setFilterFunction(FilterFunction<? super Item> filterFunction) {
    this.filterFunction = filterFunction;
  }

  private final Filter filter = new Filter() {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      ModelDrivenListAdapter.this.constraint = constraint;
      FilterResults results = new FilterResults();
      // No constraint or an empty one means all items. With a constraint but no filterFunction,
      // all items are copied.
      if (TextUtils.isEmpty(constraint)) {
        results.values = list;
        results.count = list.size();
      } else {
        List<Item> visible = new ArrayList<>();

        for (Item i : list) {
          if (filterFunction != null && !filterFunction.filter(i, constraint)) continue;
          visible.add(i);
        }

        results.values = visible;
        results.count = visible.size();
      }
      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Without results, visibleList keeps its previous contents and observers are told the data
      // is invalid. Zero matches show no rows.
      if (results == null) {
        notifyDataSetInvalidated();
      } else {
        // The cast is unchecked; values is always a List of items from performFiltering.
        visibleList = (List<Item>) results.values;
        notifyDataSetChanged();
      }
    }
  };

  @Override
  public Filter getFilter() {
    return filter;
  }
}

package com.cydero.viewutils.adapters;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.internal.util.Predicate;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of BaseAdapter which provides a more convenient API for adapters which follow a certain model
 * @param <Item> the type of the items in this adapter
 */
public abstract class ModelDrivenBaseAdapter<Item> extends BaseAdapter implements Filterable {

  private static final String TAG = ModelDrivenBaseAdapter.class.getCanonicalName();

  // This is protected so you can reference it directly in any subclasses
  protected ItemAwareOnItemClickListener<? super Item> actionButtonListener;
  /**
   * Returns this so calls can be chained.
   */
  public ModelDrivenBaseAdapter<Item> setOnActionButtonClickedListener(ItemAwareOnItemClickListener<? super Item> listener){
    this.actionButtonListener = listener;
    return this;
  }

  protected Predicate<? super Item> enabledPredicate;
  /**
   * Read by subclasses when binding views. A null predicate leaves the enabled state untouched.
   */
  public void setEnabledPredicate(Predicate<? super Item> enabledPredicate){
    this.enabledPredicate = enabledPredicate;
  }

  /**
   * Gets the list of available layouts. This method is used to determine what view types are being used
   * @return a list of unique layouts will be used as view types.
   */
  @Nullable
  public abstract List<Integer> getLayouts();

  /**
   * Gets the layout of the view placed at position. If the returned value is not in the list
   * provided by {@link #getLayouts()}, then the adapter will behave poorly.
   * @param position the position to be checked
   * @return the id of the layout placed at that position. This is usually R.layout.<whatever>.
   */
  public abstract int getLayout(int position);

  /**
   * Returns true if the view at position is an Item. Returns false if this item is a non-interactive header, footer, or divider
   * This method is called by {@link #isEnabled(int)}
   * @param position the position to be checked
   * @return true if this item is an Item and not a header/footer.
   */
  public abstract boolean isItem(int position);

  /**
   * Gets the item with the given id (from {@link #getItemId(int)}
   * @param id the id of the item
   * @return the item, whatever it might be
   */
  public abstract Object getItemForId(long id);

  /**
   * Convenience method for returning the right type for the item at the given position (see {@link #getItem(int)}}
   * @param position the position of the item
   * @return the generic item, typed
   */
  public Item getTypedItem(int position){
    // The cast is unchecked. In adapters that mix in headers, getItem can return a non-Item, and
    // the error then appears where the result is used.
    return (Item) getItem(position);
  }

  /**
   * Convenience method for passing the correct datatype directly to getItemForId
   */
  public Item getTypedItemForId(long id){
    return (Item) getItemForId(id);
  }

  /**
   * By default, returns the result of {@link #isItem(int)}
   * @param position Index of the item whose view we want.
   * @return the result of {@link #isItem(int)}
   */
  @Override
  public boolean isEnabled(int position) {
    // Header, footer and divider rows thus become non-clickable in a ListView.
    return isItem(position);
  }


  private Filter emptyFilter;
  @Override
  public Filter getFilter() {
    // Created once and shared. It returns no results and publishes nothing, so filtering never
    // changes the data.
    if(emptyFilter == null){
      emptyFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) { return null; }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {}
      };
    }
    return emptyFilter;
  }
}

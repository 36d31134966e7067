package com.cydero.viewutils.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An extension of ModelDrivenListAdapter which allows for grouping models by category and provide views for categories.
 *
 * @param <Item>         the type of the Items in this list
 * @param <ItemView>     the View for each Item
 * @param <Category>     the type of each category
 * @param <CategoryView> the View for each category
 */
public class GroupableAdapter<Item, ItemView extends View, Category, CategoryView extends View> extends
    ModelDrivenListAdapter<Item, ItemView> {

  private static final String TAG = GroupableAdapter.class.getCanonicalName();
  private final List<Integer> categoryPositions = new ArrayList<>();


  private final GroupComparator<Item, Category> comparator;
  private final ModelDrivenViewProvider<Category, CategoryView> categoryProvider;

  private final List<? extends Item> referenceToOriginal;


  /**
   * @param context          the context being used
   * @param list             the list
   * @param provider         the provider for the views of the items in the list
   * @param comparator       the comparator for grouping the items
   * @param categoryProvider a provider for the CategoryView
   */
  public GroupableAdapter(Context context,
                          List<? extends Item> list,
                          ModelDrivenViewProvider<? super Item, ? extends ItemView> provider,
                          GroupComparator<Item, Category> comparator,
                          ModelDrivenViewProvider<Category, CategoryView> categoryProvider) {
    // The list is copied so that sorting never reorders the caller's list. The copy is sorted
    // here, so each group is contiguous from the start.
    super(context, sortedCopy(list, comparator), provider);
    this.referenceToOriginal = list;
    this.comparator = comparator;
    this.categoryProvider = categoryProvider;
    generateCategoryPositions();
  }

  private static <T> ArrayList<T> sortedCopy(List<? extends T> list, Comparator<? super T> comparator) {
    ArrayList<T> copy = new ArrayList<>(list);
    Collections.sort(copy, comparator);
    return copy;
  }

  @Override
  public List<Integer> getLayouts() {
    List<Integer> ret = new ArrayList<>();
    ret.addAll(super.getLayouts());
    // A row's view type is its layout's index in this combined list: item layouts first, then
    // category layouts.
    ret.addAll(categoryProvider.getLayouts());
    return ret;
  }

  @Override
  public int getLayout(int position) {
    int index = superPositionToIndex(position);
    if (index < 0) {
      // Separator k is encoded as index -k - 1, so -1 is category 0.
      return categoryProvider.getLayout(getCategoryObject(-index - 1));
    }
    // Passing the raw position is correct here. The superclass reads items through getItem, which
    // this class maps to list indices.
    return super.getLayout(position);
  }

  @Override
  public boolean isItem(int position) {
    return superPositionToIndex(position) >= 0;
  }

  @Override
  public int getCount() {
    // Each group adds one header row. For example, 5 items in 2 groups give 7 rows.
    return super.getCount() + categoryPositions.size();
  }

  @Override
  public Object getItem(int position) {
    int index = superPositionToIndex(position);
    if (index >= 0) {
      return super.getItem(index);
    } else {
      return getCategoryObject(-index - 1);
    }
  }

  @Nullable
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int index = superPositionToIndex(position);
    if (index < 0) {
      return categoryProvider.recycle(this.inflater, convertView, parent, getCategoryObject(-index - 1));
    }
    return super.getView(position, convertView, parent);
  }

  private Category getCategoryObject(int i) {
    // A header's category is taken from the first visible item of its group.
    return this.comparator.getGroup(this.visibleList.get(this.categoryPositions.get(i)));
  }

  @Override
  public void notifyDataSetChanged() {
    // Rebuilt from the caller's list on every change, so edits made to that list show up. A
    // filtered visibleList is kept as it is.
    list = new ArrayList<>(referenceToOriginal);

    if (TextUtils.isEmpty(constraint)) {
      visibleList = list;
    }

    // When unfiltered, visibleList is the same object as list, so it is sorted as well.
    Collections.sort(list, comparator);

    generateCategoryPositions();
    super.notifyDataSetChanged();
  }

  /**
   * Stores the visibleList index where each group starts; the first entry is 0. Only neighbours
   * are compared, so a group that is not contiguous yields several headers.
   */
  private void generateCategoryPositions() {
    this.categoryPositions.clear();
    if (this.visibleList.isEmpty()) {
      return;
    }
    this.categoryPositions.add(0);
    for (int i = 1; i < this.visibleList.size(); i++) {
      Category previous = this.comparator.getGroup(this.visibleList.get(i - 1));
      Category current = this.comparator.getGroup(this.visibleList.get(i));
      if (this.comparator.getGroupComparator().compare(previous, current) != 0) {
        this.categoryPositions.add(i);
      }
    }
  }

  /**
   * Header i sits at row categoryPositions[i] + i. With starts [0, 3] and 5 items, row 0 maps to
   * -1, rows 1 to 3 map to items 0 to 2, row 4 maps to -2, and rows 5 and 6 map to items 3 and 4.
   */
  private int superPositionToIndex(int position) {
    for (int i = 0; i < categoryPositions.size() - 1; i++) {
      // Check if this position is in the i'th category
      if (categoryPositions.get(i) + i == position) {
        // Negative numbers indicate separators
        return -(i + 1);
      }

      // Check if the position falls in the category range (when accounting for the separator)
      int startingHere = categoryPositions.get(i) + i + 1;
      int endingNext = categoryPositions.get(i + 1) + i + 1;
      if (startingHere <= position && position < endingNext) {
        int positionInCategory = categoryPositions.get(i);
        int distanceInMainList = position - startingHere;
        int indexInList = positionInCategory + distanceInMainList;
        return indexInList;
      }
    }

    // This means the category is at the end, let's check
    if (position == categoryPositions.get(categoryPositions.size() - 1) + categoryPositions.size() - 1) {
      // Negative numbers indicate separators
      return -categoryPositions.size();
    }

    // This position must be at the end of the list, let's subtract our size by the number of categories
    int indexInList = position - (categoryPositions.size());
    // Past the last header, every header comes before the row, so the header count is subtracted.
    return indexInList;
  }
}

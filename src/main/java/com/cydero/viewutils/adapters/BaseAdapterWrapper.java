/*
 * Adapts any BaseAdapter to ModelDrivenBaseAdapter by forwarding adapter calls, including observer
 * registration and change notifications, to the wrapped instance. Layout values are built from a
 * per-instance random seed plus the wrapped view type, so each value getLayout returns appears in
 * getLayouts.
 */
package com.cydero.viewutils.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nullable;

/**
 * Maps a standard BaseAdapter onto a {@link ModelDrivenBaseAdapter}
 * @param <T> the TypeParameter of this ModelDrivenBaseAdapter
 */
public class BaseAdapterWrapper<T> extends ModelDrivenBaseAdapter<T> {

  private static final String TAG = BaseAdapterWrapper.class.getCanonicalName();
  private final BaseAdapter baseAdapter;
  private int seed;

  public BaseAdapterWrapper(BaseAdapter proxy){
    this.baseAdapter = proxy;
    // Drawn once per wrapper and never changed afterwards, so getLayouts and getLayout use the
    // same offset for this instance's whole lifetime.
    seed = -(new Random().nextInt());
  }

  public boolean hasStableIds(){
    return baseAdapter.hasStableIds();
  }

  @Nullable
  public View getView(int position, View convertView, ViewGroup parent){
    return baseAdapter.getView(position, convertView, parent);
  }

  public void registerDataSetObserver(DataSetObserver observer){
    baseAdapter.registerDataSetObserver(observer);
  }

  public void unregisterDataSetObserver(DataSetObserver observer){
    baseAdapter.unregisterDataSetObserver(observer);
  }

  public int getCount(){
    return baseAdapter.getCount();
  }

  public Object getItem(int position){
    return baseAdapter.getItem(position);
  }

  public long getItemId(int position){
    return baseAdapter.getItemId(position);
  }

  public void notifyDataSetChanged(){
    baseAdapter.notifyDataSetChanged();
  }

  public void notifyDataSetInvalidated(){
    baseAdapter.notifyDataSetInvalidated();
  }

  public boolean areAllItemsEnabled(){
    return baseAdapter.areAllItemsEnabled();
  }

  @Nullable
  public View getDropDownView(int position, View convertView, ViewGroup parent){
    return baseAdapter.getDropDownView(position, convertView, parent);
  }

  public int getItemViewType(int position){
    return baseAdapter.getItemViewType(position);
  }

  public int getViewTypeCount(){
    return baseAdapter.getViewTypeCount();
  }

  public boolean isEmpty(){
    return baseAdapter.isEmpty();
  }

  @Nullable
  @Override
  public List<Integer> getLayouts() {
    List<Integer> ret = new ArrayList<>();
    for(int i = 0; i < getViewTypeCount(); i++){
      // One value per wrapped view type, in order: with seed 100 and three view types this yields
      // 100, 101, 102.
      ret.add(seed+i);
    }
    return ret;
  }

  @Override
  public int getLayout(int position) {
    // Uses the same offset as getLayouts, so a row whose wrapped view type is 2 reports seed+2,
    // which is in that list.
    return seed+getItemViewType(position);
  }

  @Override
  public boolean isItem(int position) {
    // The base isEnabled returns isItem, so every row of a wrapped adapter reports the wrapped
    // adapter's enabled state.
    return baseAdapter.isEnabled(position);
  }

  @Override
  public Object getItemForId(long id) {
    // Linear scan over the current positions; returns the first match when ids repeat, and null
    // when nothing matches or the adapter is empty.
    for(int i = 0; i < getCount(); i++){
      if(getItemId(i) == id){
        return getItem(i);
      }
    }

    return null;
  }

  private Filter filter;

  @Override
  public Filter getFilter() {
    // A Filterable wrapped adapter supplies its own filter; otherwise the base class filter is
    // used, which produces no results and publishes nothing.
    if(baseAdapter instanceof Filterable){
      return ((Filterable)baseAdapter).getFilter();
    }
    return super.getFilter();
  }
}

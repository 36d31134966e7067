package com.cydero.viewutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;

import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.interfaces.ViewHolder;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for Views
 */
public class ViewUtils {

  /**
   * Cached on the first call and reused for every later call, whatever Context is passed then.
   */
  private static Float density = null;

  /**
   * Sets a click map with the given Map
   * @param clickMap the Map containing the id/ItemAwareOnClickListener pair
   * @param item the item to pass in as the first argument when onClick is invoked
   * @param v the view that is being clicked on
   * @param <T> the type of the item
   */
  public static <T> void setClickMap(Map<Integer, ItemAwareOnClickListener<? super T>> clickMap, final T item, final View v){
    // A null view is ignored, but clickMap itself must not be null.
    if(v == null) return;
    for(final Map.Entry<Integer, ItemAwareOnClickListener<? super T>> entry : clickMap.entrySet()){
      Integer key = entry.getKey();
      // Each wrapper keeps its own entry, so a click passes the bound item, the clicked child and
      // the outer view v to that entry's listener.
      View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          entry.getValue().onClick(item, view, v);
        }
      };
      setClickListener(v, key, l);
    }
  }

  /**
   * Sets a click map with the given Map
   * @param view the view containing the children to listen on
   * @param map the Map containing the id/OnClickListener pairs
   */
  public static void setClickMap(@Nullable View view, @Nullable Map<Integer, View.OnClickListener> map){
    if(map == null || view == null) return;
    for(Map.Entry<Integer, View.OnClickListener> entry : map.entrySet()){
      setClickListener(view, entry.getKey(), entry.getValue());
    }
  }

  /**
   * A child in the ViewHolder's map is used before findViewById. If neither finds the id, no
   * listener is set and nothing is reported.
   */
  private static void setClickListener(View v, int id, View.OnClickListener l) {
    View childView = null;
    if(v instanceof ViewHolder) {
      childView = ((ViewHolder) v).getHolderMap().get(id);
    }
    if(childView == null) {
      childView = v.findViewById(id);
    }
    if (childView != null) {
      childView.setOnClickListener(l);
    }
  }

  /**
   * @param activity the Activity to be used
   * @return the result in pixels
   */
  public static int getScreenHeight(Activity activity) {
    Display d = activity.getWindowManager().getDefaultDisplay();
    int result;
    // Display.getSize exists only from API 13; older devices use getHeight instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      d.getSize(size);
      result = size.y;
    }
    else{
      result = d.getHeight();
    }
    return result;
  }

  /**
   * Sets the alpha of a given color value to the given factor
   * @param color the color
   * @param factor an alpha value between 0 and 1
   * @return the new value
   */
  public static int adjustAlpha(int color, float factor) {
    // Truncates, so a factor of 0.5 gives alpha 127, not 128.
    int alpha = (int) (255.0F * factor);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

  /**
   * Gets the pixel value of dp
   * @param context the Context to use
   * @param dp the dp to be converted into pixels
   * @return the equivalent number of pixels
   */
  public static int pixelsFromDp(Context context, int dp){
    if(density == null){
      density = Float.valueOf(context.getResources().getDisplayMetrics().density);
    }

    // Adding 0.5 before truncating rounds to the nearest pixel for non-negative dp. For example, 3
    // dp at density 1.5 is 4.5 + 0.5, which gives 5 pixels.
    return (int) (dp * density + 0.5f);
  }

  /**
   * Sets the background of a view, maintaining its padding
   * @param view the view to change the background
   * @param resourceId the resource to set as the background
   */
  public static void setBackgroundMaintainPadding(View view, int resourceId){
    // This is the padding of this child view, we need to maintain them for the backgrounds
    int paddingTop = view.getPaddingTop();
    int paddingBottom = view.getPaddingBottom();
    int paddingLeft = view.getPaddingLeft();
    int paddingRight = view.getPaddingRight();

    // Set the background for this view (it seems that all backgrounds get
    // reset when reusing views, so we have to maintain the padding too)
    view.setBackgroundResource(resourceId);

    // Re-set the padding, because the setBackgroundResource might override it
    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }
}

/*
 * Builds a row of item tiles, each an image with its quantity, as equal-weight children of this
 * LinearLayout. setItemQuantityPairList clears the children and passes every pair through a
 * mapping function, which hands the drawable and count to the current LayoutStyle. Each style
 * holds one strategy object that builds a single tile. The style is read only while the list is
 * being mapped, so setLayoutStyle must be called before setItemQuantityPairList for the new style
 * to show. Two styles put the count in a bubble over a corner of the image, and two put a prefixed
 * count in a band under it.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.viewutils.ViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ItemQuantityPairListView extends LinearLayout {

    private static final String TAG = ItemQuantityPairListView.class.getCanonicalName();

    /**
     * Default style. Changing it later does not rebuild tiles already shown.
     */
    private LayoutStyle layoutStyle = LayoutStyle.UPPER_RIGHT;

    /**
     * Kept for the mapping function, which builds every tile with the context this view was
     * created with.
     */
    private Context context;

    public ItemQuantityPairListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public ItemQuantityPairListView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only stores the style. Tiles built earlier keep their old look until the list is set again.
     */
    public void setLayoutStyle (@NotNull LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    /**
     * Replaces all tiles. Each tile gets MATCH_PARENT in both directions with weight 1, so spare
     * space is shared equally: three pairs give each tile a third. An empty list leaves the view
     * with no children.
     */
    public void setItemQuantityPairList(List<Pair<Drawable, Integer>> itemQuantityList) {
        this.removeAllViews();
        // FP.map runs the function on each pair, and the loop below adds the resulting views in
        // the order of the returned list.
        List<View> viewList = FP.map(itemQuantityPairToViewFunction, itemQuantityList);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The same LayoutParams instance is passed for every tile.
        for (View view : viewList)
            this.addView(view, layoutParams);
    }

    /**
     * Reads layoutStyle when each pair is evaluated, not when this field is set up. The pair's
     * second value is unboxed to int, so a null quantity throws NullPointerException.
     */
    private Function<Pair<Drawable, Integer>, View> itemQuantityPairToViewFunction =
            new Function<Pair<Drawable, Integer>, View>() {
                @Override
                public View evaluate(@NotNull Pair<Drawable, Integer> itemQuantityPair) {
                    return layoutStyle.createView(context, itemQuantityPair.first, itemQuantityPair.second);
                }
            };

    /**
     * Each constant wraps one strategy instance with no fields, shared by every view using that
     * constant. createView only delegates to it.
     */
    public enum LayoutStyle {
        UPPER_LEFT(new UpperLeftItemQuantityPairLayoutStrategy()),
        UPPER_RIGHT(new UpperRightItemQuantityPairLayoutStrategy()),
        BELOW_PLUS(new BelowItemQuantityPairLayoutStrategy()),
        BELOW_X(new BelowXItemQuantityPairLayoutStrategy());


        /**
         * Vertical weights for the two below styles. Out of 16 parts the image gets 11 and the
         * text 5, so a 160-pixel-tall tile splits into 110 and 50.
         */
        private static final int IMAGE_VIEW_WEIGHT = 11;
        private static final int TEXT_VIEW_WEIGHT = 5;
        /**
         * Id given to the image so the corner bubble can align to it. Each tile is its own
         * RelativeLayout, so the rules resolve within that tile.
         */
        private static final int ITEM_IMAGE_VIEW_ID = 1;

        /**
         * Bubble height and left/right padding, both in dp and converted to pixels each time a
         * tile is built.
         */
        private static final int UPPER_TEXT_VIEW_HEIGHT = 20;
        private static final int UPPER_TEXT_SIDE_PADDING = 5;

        private static final int BUBBLE_BACKGROUND_RES_ID =
                R.drawable.store_commodity_quantity_list_inventory_quantity_text_view_background;
        private static final int UPPER_TOP_MARGIN_RES_ID =
                R.dimen.item_quantity_pair_list_view_upper_text_top_margin;
        private static final int UPPER_SIDE_MARGIN_RES_ID =
                R.dimen.item_quantity_pair_list_view_upper_text_side_margin;
        private static final int UPPER_TEXT_COLOR_RES_ID =
                R.color.item_quantity_pair_list_view_upper_text_color;
        private static final int BOTTOM_TEXT_COLOR_RES_ID =
                R.color.item_quantity_pair_list_view_bottom_text_color;

        private ItemQuantityPairLayoutStrategy itemQuantityPairLayoutStrategy;

        LayoutStyle(ItemQuantityPairLayoutStrategy itemQuantityPairLayoutStrategy) {
            this.itemQuantityPairLayoutStrategy = itemQuantityPairLayoutStrategy;
        }

        public View createView(Context context, Drawable drawable, int quantity) {
            return itemQuantityPairLayoutStrategy.getViewForItemAndQuantity(context, drawable, quantity);
        }

        private static ImageView createImageViewWithDrawable(Context context, Drawable drawable) {
            ImageView result = new ImageView(context);
            result.setImageDrawable(drawable);
            return result;
        }

        /**
         * The text is the symbol followed by the number. Quantity 7 with "x" gives "x7" and with
         * "" gives "7". A negative quantity keeps its minus sign, as in "+-2".
         */
        private static TextView createTextViewWithQuantity(Context context, int quantity, String symbol) {
            TextView result = new ScalingTextView(context);
            result.setText(symbol + quantity);
            result.setGravity(Gravity.CENTER);
            return result;
        }

        protected interface ItemQuantityPairLayoutStrategy {
            View getViewForItemAndQuantity(Context context, Drawable drawable, int quantity);
        }

        /**
         * Centres the image in a RelativeLayout and lays the quantity bubble over it, pinned to
         * the image's top-left corner.
         */
        static class UpperLeftItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {

            @Override
            public View getViewForItemAndQuantity(Context context, Drawable drawable, int quantity) {
                RelativeLayout result = new RelativeLayout(context);

                ImageView imageView = createImageViewWithDrawable(context, drawable);
                imageView.setId(ITEM_IMAGE_VIEW_ID);

                RelativeLayout.LayoutParams imageViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                result.addView(imageView, imageViewLayoutParams);

                TextView textView = createTextViewWithQuantity(context, quantity, "");
                // Colours, margins and dp conversions come from the application context, not from
                // the context passed in.
                int textColor = Application.getContext().getResources()
                        .getColor(UPPER_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                textView.setPadding(
                        ViewUtils.pixelsFromDp(Application.getContext(), UPPER_TEXT_SIDE_PADDING), 0,
                        ViewUtils.pixelsFromDp(Application.getContext(), UPPER_TEXT_SIDE_PADDING), 0);
                textView.setBackgroundResource(BUBBLE_BACKGROUND_RES_ID);

                RelativeLayout.LayoutParams textViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                ViewUtils.pixelsFromDp(Application.getContext(), UPPER_TEXT_VIEW_HEIGHT));
                int topMargin = (int) Application.getContext().getResources()
                        .getDimension(UPPER_TOP_MARGIN_RES_ID);
                int sideMargin = (int) Application.getContext().getResources()
                        .getDimension(UPPER_SIDE_MARGIN_RES_ID);
                // Together with ALIGN_LEFT and ALIGN_TOP below, these margins push the bubble
                // right and down from the image's top-left corner.
                textViewLayoutParams.leftMargin = sideMargin;
                textViewLayoutParams.topMargin = topMargin;

                textViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
                textViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                // Added after the image so that it is drawn on top of it.
                result.addView(textView, textViewLayoutParams);

                return result;
            }
        }

        /**
         * Same as the upper-left style, except the bubble is pinned to the image's top-right
         * corner and the side margin is applied on the right.
         */
        static class UpperRightItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {

            @Override
            public View getViewForItemAndQuantity(Context context, Drawable drawable, int quantity) {
                RelativeLayout result = new RelativeLayout(context);

                ImageView imageView = createImageViewWithDrawable(context, drawable);
                imageView.setId(ITEM_IMAGE_VIEW_ID);

                RelativeLayout.LayoutParams imageViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                result.addView(imageView, imageViewLayoutParams);

                TextView textView = createTextViewWithQuantity(context, quantity, "");
                int textColor = Application.getContext().getResources()
                        .getColor(UPPER_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                textView.setPadding(
                        ViewUtils.pixelsFromDp(Application.getContext(), UPPER_TEXT_SIDE_PADDING), 0,
                        ViewUtils.pixelsFromDp(Application.getContext(), UPPER_TEXT_SIDE_PADDING), 0);
                textView.setBackgroundResource(BUBBLE_BACKGROUND_RES_ID);

                RelativeLayout.LayoutParams textViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                ViewUtils.pixelsFromDp(Application.getContext(), UPPER_TEXT_VIEW_HEIGHT));
                int topMargin = (int) Application.getContext().getResources()
                        .getDimension(UPPER_TOP_MARGIN_RES_ID);
                int sideMargin = (int) Application.getContext().getResources()
                        .getDimension(UPPER_SIDE_MARGIN_RES_ID);
                // With ALIGN_RIGHT, a right margin moves the bubble left, inward from the image's
                // right edge.
                textViewLayoutParams.rightMargin = sideMargin;
                textViewLayoutParams.topMargin = topMargin;

                textViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
                textViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                result.addView(textView, textViewLayoutParams);

                return result;
            }
        }

        /**
         * Stacks the image above a "+"-prefixed count in a vertical LinearLayout. A height of 0
         * with weights lets the 11:5 split set each part's height.
         */
        static class BelowItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {

            @Override
            public View getViewForItemAndQuantity(Context context, Drawable drawable, int quantity) {
                LinearLayout result = new LinearLayout(context);
                result.setOrientation(LinearLayout.VERTICAL);

                ImageView imageView = createImageViewWithDrawable(context, drawable);
                LinearLayout.LayoutParams imageViewLayoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0,
                                IMAGE_VIEW_WEIGHT);
                result.addView(imageView, imageViewLayoutParams);

                TextView textView = createTextViewWithQuantity(context, quantity, "+");
                int textColor = Application.getContext().getResources()
                        .getColor(BOTTOM_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                LinearLayout.LayoutParams textViewLayoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0,
                                TEXT_VIEW_WEIGHT);
                result.addView(textView, textViewLayoutParams);

                return result;
            }
        }

        /**
         * Same stack as BELOW_PLUS, with an "x" prefix and the same bottom text colour.
         */
        static class BelowXItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {

            @Override
            public View getViewForItemAndQuantity(Context context, Drawable drawable, int quantity) {
                LinearLayout result = new LinearLayout(context);
                result.setOrientation(LinearLayout.VERTICAL);

                ImageView imageView = createImageViewWithDrawable(context, drawable);
                LinearLayout.LayoutParams imageViewLayoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0,
                                IMAGE_VIEW_WEIGHT);
                result.addView(imageView, imageViewLayoutParams);

                TextView textView = createTextViewWithQuantity(context, quantity, "x");
                int textColor = Application.getContext().getResources()
                        .getColor(BOTTOM_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                LinearLayout.LayoutParams textViewLayoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0,
                                TEXT_VIEW_WEIGHT);
                result.addView(textView, textViewLayoutParams);

                return result;
            }
        }

    }

}

/*
 * Draws a horizontal bar of numbered levels from 1 to maxLevel, with the current level widened and
 * labelled, plus two triangle markers above and below the bar. drawWidget builds the bar.
 * drawTriangles builds the bar first if it is missing, then places the top marker near the last
 * level and the bottom marker under the current one, using the on-screen positions of the bar's
 * children. Those positions exist only after layout, so the markers are rebuilt on every window
 * focus change. setLevel rebuilds the bar at once, while setMaxLevel takes effect only on the next
 * rebuild.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.ViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;

public class LevelIndicatorLayout extends LinearLayout {
    private LinearLayout levelBar;
    private int level = 1;
    private int maxLevel = 10;
    private Context mContext;
    /**
     * Kept so the inner bar is built with the same XML attributes as this layout.
     */
    private AttributeSet attrs;
    private View topTriangle;
    private View bottomTriangle;
    /**
     * Marker size in dp.
     */
    private static final int TRIANGLE_HEIGHT = 40;
    private static final int TRIANGLE_WIDTH = 40;

    private int normalLevelWeight;
    private int currentLevelWeight;

    public LevelIndicatorLayout(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public LevelIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.attrs = attrs;
    }

    /**
     * Old markers are removed before new ones are added so they do not pile up. Rebuilding here
     * uses positions from the finished layout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-draw the triangles.
        removeView(topTriangle);
        removeView(bottomTriangle);
        drawTriangles();
    }

    /**
     * Child order is fixed. Each non-current level adds its label and then, unless it is the last
     * level, a 1 dp white divider; the current level adds only its label. So level 3 of 10 gives
     * 18 children: the current label sits at index 4 and the lone label 10 at index 17.
     */
    private void drawWidget() {
        levelBar = new LinearLayout(mContext, attrs);
        levelBar.setGravity(Gravity.CENTER);
        levelBar.setClipChildren(false);
        levelBar.setClipToPadding(false);
        levelBar.setBackgroundResource(R.drawable.level_indicator_standard_background);

        setOrientation(LinearLayout.VERTICAL);

        View dividerBar;
        for (int i = 1; i <= maxLevel; i++) {
            TextView levelText = new TextView(getContext());
            levelText.setGravity(Gravity.CENTER);
            if (i != level) {
                levelText.setText("" + i);
                levelText.setTextColor(getResources().getColor(R.color.level_indicator_text_color));

                LayoutParams unselectedParams = new LayoutParams(
                        0,
                        ViewUtils.pixelsFromDp(Application.getContext(), 20), 1f);
                levelBar.addView(levelText, unselectedParams);

                // Add dividing bar.
                if (i != maxLevel) {
                    dividerBar = new View(getContext());
                    dividerBar.setBackgroundColor(Color.WHITE);
                    LayoutParams paramsSep = new LayoutParams(
                            ViewUtils.pixelsFromDp(Application.getContext(), 1),
                            ViewUtils.pixelsFromDp(Application.getContext(), 20));
                    levelBar.addView(dividerBar, paramsSep);
                }
            } else {
                // This is the current level, fill with special stuff.
                levelText.setText(getResources().getString(R.string.level) + " " + i);
                levelText.setBackgroundResource(R.drawable.level_indicator_current_level_background);
                levelText.setTextColor(getResources().getColor(R.color.level_indicator_text_color));

                // Weight 3 against 1 makes the current label three times as wide as the others.
                // The negative 8-pixel margins let it overlap its neighbours, and only on the
                // sides that have a neighbour.
                LayoutParams selectedParams = new LayoutParams(
                        0,
                        ViewUtils.pixelsFromDp(Application.getContext(), 20), 3f);
                if (i == 1) {
                    selectedParams.setMargins(0, 0, -8, 0);
                } else if (i == maxLevel) {
                    selectedParams.setMargins(-8, 0, 0, 0);
                } else {
                    selectedParams.setMargins(-8, 0, -8, 0);
                }
                levelBar.addView(levelText, selectedParams);
            }
        }
        // Appended after any children already in this layout.
        addView(levelBar);
    }

    public void drawTriangles() {
        if (levelBar == null) {
            drawWidget();
        }
        LayoutParams topArrowLayout = new LayoutParams(
                ViewUtils.pixelsFromDp(Application.getContext(), TRIANGLE_HEIGHT),
                ViewUtils.pixelsFromDp(Application.getContext(), TRIANGLE_WIDTH));

        LayoutParams bottomArrowLayout = new LayoutParams(
                ViewUtils.pixelsFromDp(Application.getContext(), TRIANGLE_HEIGHT),
                ViewUtils.pixelsFromDp(Application.getContext(), TRIANGLE_WIDTH));

        // Index (level - 1) * 2 works because every level before the current one adds exactly two
        // children.
        View currentLevel = levelBar.getChildAt((level - 1) * 2);
        // When level is below maxLevel this is the last child, the max-level label; for maxLevel
        // 10 that is index 17.
        View maxLevelView = levelBar.getChildAt((maxLevel - 1) * 2 - 1);

        int[] location = new int[2];
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        topTriangle = new View(mContext);
        topTriangle.setBackgroundResource(R.drawable.triangle_down);
        bottomTriangle = new View(mContext);
        bottomTriangle.setBackgroundResource(R.drawable.triangle_up);

        maxLevelView.getLocationOnScreen(location);

        // In this branch the width of the current label is used instead of maxLevelView's width.
        if (level == maxLevel) {
            topArrowLayout.leftMargin = (int) (location[0] - parentLocation[0] +
                    currentLevel.getWidth() / 2 - ViewUtils.pixelsFromDp(Application.getContext(),
                    TRIANGLE_WIDTH) / 4 - getResources().getDimension(R.dimen.default_side_margin));
        } else {
            // Left margin = the child's screen x minus this layout's screen x, plus half the
            // child's width, minus a quarter of the marker width, minus the default side margin
            // dimension.
            topArrowLayout.leftMargin = (int) (location[0] - parentLocation[0] +
                    maxLevelView.getWidth() / 2 - ViewUtils.pixelsFromDp(Application.getContext(),
                    TRIANGLE_WIDTH) / 4 - getResources().getDimension(R.dimen.default_side_margin));
        }
        // Equal and opposite vertical margins shift the marker 20 dp down without changing the
        // total space it takes.
        topArrowLayout.topMargin = ViewUtils.pixelsFromDp(Application.getContext(), 20);
        topArrowLayout.bottomMargin = -ViewUtils.pixelsFromDp(Application.getContext(), 20);

        currentLevel.getLocationOnScreen(location);
        bottomArrowLayout.leftMargin = (int) (location[0] - parentLocation[0] +
                currentLevel.getWidth() / 2 - ViewUtils.pixelsFromDp(Application.getContext(), TRIANGLE_WIDTH) / 4
                - getResources().getDimension(R.dimen.default_side_margin));
        bottomArrowLayout.topMargin = -ViewUtils.pixelsFromDp(Application.getContext(), 20);
        bottomArrowLayout.bottomMargin = ViewUtils.pixelsFromDp(Application.getContext(), 20);


        topTriangle.setLayoutParams(topArrowLayout);
        bottomTriangle.setLayoutParams(bottomArrowLayout);

        // The top marker goes first so it sits above the bar, and the bottom marker goes last.
        addView(topTriangle, 0);
        addView(bottomTriangle);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Rebuilds the bar at once. The markers keep their old positions until drawTriangles runs
     * again.
     */
    public void setLevel(int level) {
        this.level = level;
        removeView(levelBar);
        drawWidget();
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Only stores the value. The bar shows the new count after the next drawWidget, for example
     * through setLevel.
     */
    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
}

/*
 * Gives a view a pressed look by swapping its background between two drawables taken from a
 * StateListDrawable. readAttributesAndSetListener or changeBackground stores the unpressed and
 * pressed drawables on the view, which must implement ShiftingBackgroundView. onTouch then reads
 * them back on each touch event.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShiftingContentOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ShiftingBackgroundView shiftingBackgroundView = (ShiftingBackgroundView) view;
        Drawable unpressedDrawable = shiftingBackgroundView.getUnpressedDrawable();
        Drawable pressedDrawable = shiftingBackgroundView.getPressedDrawable();
        if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            view.setBackgroundDrawable(unpressedDrawable);

        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundDrawable(pressedDrawable);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Bounds are in the view's own coordinates. For a 100 by 50 view, a move to (120, 10)
            // lies outside, so the unpressed drawable is restored.
            Rect r = new Rect(0, 0, view.getRight() - view.getLeft(),
                    view.getBottom() - view.getTop());
            if (!r.contains((int)motionEvent.getX(), (int) motionEvent.getY())) {
                view.setBackgroundDrawable(unpressedDrawable);
            } else {
                view.setBackgroundDrawable(pressedDrawable);
            }
        }

        return false;
    }

    /**
     * Throws ClassCastException if the view does not implement ShiftingBackgroundView or the
     * background attribute does not resolve to a StateListDrawable.
     */
    public static void readAttributesAndSetListener(Context context, AttributeSet attributeSet, View view) {
        ShiftingBackgroundView shiftingBackgroundView = (ShiftingBackgroundView) view;

        int[] Attrs = { android.R.attr.background };

        //parser through XML Attributes
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Attrs);

        //get background resource int
        int bg = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        //get background resource (StateListDrawable
        StateListDrawable drawable = (StateListDrawable) context.getResources().getDrawable(bg);
        //get the current state of the drawable (unpressed)
        Drawable currentState = drawable.getCurrent();
        shiftingBackgroundView.setUnpressedDrawable(currentState);

        //get the drawable state when it is pressed
        int[] state = { android.R.attr.state_pressed };
        // getCurrent was read before this call because setState changes which child getCurrent
        // returns.
        drawable.setState(state);
        Drawable currentStateWhenPressed = drawable.getCurrent();
        shiftingBackgroundView.setPressedDrawable(currentStateWhenPressed);

        //set the current state (unpressed) and set the onTouch
        view.setBackgroundDrawable(currentState);
        view.setClickable(true);
        // Each view gets a new listener. The listener keeps no state, since the drawables live on
        // the view.
        view.setOnTouchListener(new ShiftingContentOnTouchListener());
    }

    public static void changeBackground(View view) {
        ShiftingBackgroundView shiftingBackgroundView = (ShiftingBackgroundView) view;
        Drawable drawable = view.getBackground();
        if( drawable instanceof StateListDrawable)
        {
            StateListDrawable stateListDrawable = (StateListDrawable) view.getBackground();

            //get the current state of the drawable (unpressed)
            Drawable currentState = stateListDrawable.getCurrent();
            shiftingBackgroundView.setUnpressedDrawable(currentState);

            //get the drawable state when it is pressed
            int[] state = { android.R.attr.state_pressed };
            stateListDrawable.setState(state);
            Drawable currentStateWhenPressed = stateListDrawable.getCurrent();
            shiftingBackgroundView.setPressedDrawable(currentStateWhenPressed);

            //set the current state (unpressed)
            view.setBackgroundDrawable(currentState);
            view.setClickable(true);
        }
        else
        {
            // For a background that is not a state list, only the unpressed drawable is stored.
            // The pressed one stays as it was, and no listener is attached here.
            shiftingBackgroundView.setUnpressedDrawable(drawable);
        }
    }

    /**
     * Holds the two drawables for each view so the listener logic needs no state of its own.
     */
    public interface ShiftingBackgroundView
    {
        public void setUnpressedDrawable(Drawable drawable);
        public void setPressedDrawable(Drawable drawable);
        public Drawable getUnpressedDrawable();
        public Drawable getPressedDrawable();
    }


}

/*
 * Inflates a store row, takes its shifting button and lays it out 100 by 50 pixels. It feeds the
 * button touch events and compares one pixel of its background with the normal and pressed
 * drawables. The expected sequence is pressed on down at x 10, normal after moving to x 150
 * outside the width, pressed again back at x 50, and normal on release.
 */
package com.renvifen.core.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.renvifen.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A store row (the layout that the store's row provider inflates) is one button that shows pressed while touched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiftingContentOnTouchListenerTest {

    @Test
    public void storeRowShowsPressedUntilReleasedOrDraggedOut() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View button = LayoutInflater.from(activity).inflate(R.layout.store_commodity_row, null).findViewById(R.id.shiftingButton);
        // Layout gives the button its bounds, so x 150 falls outside its 0–100 width.
        button.layout(0, 0, 100, 50);
        // States are compared by a pixel colour of each bitmap, not by which drawable object is
        // set.
        int up = colour(activity.getResources().getDrawable(R.drawable.button_generic_alternate_normal));
        int down = colour(activity.getResources().getDrawable(R.drawable.button_generic_alternate_pressed));

        assertEquals(up, colour(button.getBackground()));
        assertEquals(down, touch(button, MotionEvent.ACTION_DOWN, 10));
        assertEquals(up, touch(button, MotionEvent.ACTION_MOVE, 150));
        assertEquals(down, touch(button, MotionEvent.ACTION_MOVE, 50));
        assertEquals(up, touch(button, MotionEvent.ACTION_UP, 50));
    }

    /** The colour of the button's background after the touch. */
    private static int touch(View button, int action, float x) {
        // Every event is at y 20, inside the 0–50 height, so only x decides inside or outside.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
        return colour(button.getBackground());
    }

    private static int colour(Drawable drawable) {
        // Casts to BitmapDrawable and reads pixel (1, 1), so each drawable compared must be a
        // bitmap drawable.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
    }
}

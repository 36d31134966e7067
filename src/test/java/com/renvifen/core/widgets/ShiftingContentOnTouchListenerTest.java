package com.renvifen.core.widgets;

import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShiftingContentOnTouchListenerTest {

    static class ShiftingView extends View implements ShiftingContentOnTouchListener.ShiftingBackgroundView {
        Drawable unpressed;
        Drawable pressed;

        ShiftingView() {
            super(RuntimeEnvironment.getApplication());
        }

        public void setUnpressedDrawable(Drawable drawable) { unpressed = drawable; }
        public void setPressedDrawable(Drawable drawable) { pressed = drawable; }
        public Drawable getUnpressedDrawable() { return unpressed; }
        public Drawable getPressedDrawable() { return pressed; }
    }

    @Test
    public void touchShowsPressedLookUntilReleasedOrDraggedOut() {
        ColorDrawable up = new ColorDrawable(0xff00ff00);
        ColorDrawable down = new ColorDrawable(0xffff0000);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, down);
        states.addState(new int[0], up);
        ShiftingView view = new ShiftingView();
        view.setBackgroundDrawable(states);
        view.layout(0, 0, 100, 50);
        ShiftingContentOnTouchListener.changeBackground(view);
        ShiftingContentOnTouchListener listener = new ShiftingContentOnTouchListener();

        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertSame(down, view.getBackground());
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 10, 0));
        assertSame(up, view.getBackground());
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 20, 0));
        assertSame(down, view.getBackground());
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 20, 0));
        assertSame(up, view.getBackground());
    }
}

/*
 * Gives an ImageButton a shrink-on-press animation while still passing every touch to the button,
 * so its clicks keep working.
 */
package com.jalleno.cattleprinter.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Describe: 点击时缩放效果
 */

public final class TouchScaleListener implements View.OnTouchListener {

    public final ImageButton button;

    public TouchScaleListener(ImageButton button) {
        this.button = button;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A press shrinks the button to 90% over 100 ms; release or cancel restores it.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            button.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            button.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
        }
        // Returning true stops the framework from calling the button's own onTouchEvent. Passing
        // the event on by hand here is what keeps click handling alive.
        button.onTouchEvent(event);
        return true;
    }
}

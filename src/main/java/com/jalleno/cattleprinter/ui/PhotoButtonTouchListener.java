package com.jalleno.cattleprinter.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;

/**
 * Scales the button to 90% on press and back to 100% on release or cancel over 100 ms. It then
 * forwards the event so the click listener still fires.
 */
public final class PhotoButtonTouchListener implements View.OnTouchListener {
    private final ImageButton button;
    public PhotoButtonTouchListener(ImageButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 执行按下时的视觉效果
                button.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 执行松开时的视觉效果
                button.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
        }
        button.onTouchEvent(event);
        // Returning true consumes the event. The forward above is what keeps clicks working.
        return true;
    }
}

/*
 * Makes a frame layout square: normal FrameLayout measurement runs first, then the height is
 * replaced by the measured width, so an item measured 320 pixels wide becomes 320 by 320.
 */
package com.jalleno.cattleprinter.multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {


    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 高度与宽度保持一致
        int measuredWidth = getMeasuredWidth();

        setMeasuredDimension(measuredWidth, measuredWidth);

    }

}

/*
 * Package-private image view that measures square: after ImageView measures itself, the height is
 * set to the measured width, so a view measured 200 pixels wide becomes 200 by 200.
 */
package com.jalleno.cattleprinter.multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class SquaredImageView extends ImageView {

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

}

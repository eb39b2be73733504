/*
 * Draws a fixed 30x30 status dot, a filled circle of radius 15 centred at (15,15), in viewColor.
 * The colour starts as gray; setViewColor replaces it and invalidates so the dot redraws.
 */
package com.jalleno.cattleprinter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalleno.cattleprinter.R;

public class PrinterStatusView extends View {

    
    public int viewColor;

    public PrinterStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewColor = getResources().getColor(R.color.gray);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(viewColor);
        canvas.drawCircle(15, 15, 15, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs are ignored, so the view always reports 30x30 to match the circle.
        setMeasuredDimension(30, 30);
    }

    
    public void setViewColor(int viewColor) {
        this.viewColor = viewColor;
        invalidate();
    }
}

/*
 * Draws a vertical ink gauge: an 18x80 white holder centred in the view, filled from the bottom in
 * inkColor up to inkValue percent. A warning or error icon is drawn over it depending on
 * inkStatus. The setters store a value and invalidate, so onDraw repaints. onMeasure only ever
 * grows width and height, which onDraw uses for centring.
 */
package com.jalleno.cattleprinter.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalleno.cattleprinter.R;

import app.util.BitmapUtil;

public class InkView extends View {

    
    /**
     * Taken from the InkView inkColor attribute, falling back to black, and fixed after
     * construction.
     */
    public final int inkColor;

    
    /**
     * Percentage of the holder to fill; it is not clamped, so values outside 0–100 move the fill
     * top beyond the holder.
     */
    public int inkValue = 0;

    
    /**
     * 1 draws the warning icon; 2 or 3 draws the error icon; any other value draws no icon.
     */
    public int inkStatus = 0;

    
    /**
     * Starts as a 50x80 minimum and is the size onDraw centres within; onMeasure can raise it.
     */
    public int width = 50;

    public int height = 80;

    public InkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int defaultColor = getResources().getColor(R.color.black);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InkView);
        inkColor = a.getInteger(R.styleable.InkView_inkColor, defaultColor);
        a.recycle();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centre an 18x80 ink holder inside the view
        int startX = (width - 18) / 2;
        int startY = (height - 80) / 2;
        Paint paint = new Paint();

        
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(
                startX,
                startY,
                startX + 18,
                startY + 80), paint);

        // Ink level fills the holder from the bottom
        paint.setColor(inkColor);
        // For example, inkValue 25 with startY 0 gives a top of 0.75 × 80 = 60, so the bottom 20
        // pixels are filled.
        int inkTop = (int) ((1 - inkValue / 100.0f) * 80 + startY);
        canvas.drawRect(new Rect(
                startX,
                inkTop,
                startX + 18,
                startY + 80), paint);

        
        if (inkStatus == 1) {
            Bitmap warningIcon = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.main_ink_warning_icon));
            canvas.drawBitmap(warningIcon, (width - warningIcon.getWidth()) / 2, (height - warningIcon.getHeight()) / 2, paint);
            // The icon bitmap is obtained on every draw and recycled immediately after drawing.
            warningIcon.recycle();
        }

        
        if (inkStatus == 2 || inkStatus == 3) {
            Bitmap errorIcon = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.main_ink_error_icon));
            canvas.drawBitmap(errorIcon, (width - errorIcon.getWidth()) / 2, (height - errorIcon.getHeight()) / 2, paint);
            errorIcon.recycle();
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureW = MeasureSpec.getSize(widthMeasureSpec);
        int measureH = MeasureSpec.getSize(heightMeasureSpec);
        // The measure-spec mode is ignored and the sizes never shrink: a later 40-pixel spec keeps
        // width at 50 or any larger earlier value.
        if (measureW > width)
            width = measureW;
        if (measureH > height)
            height = measureH;
        setMeasuredDimension(width, height);
    }

    public void setInkStatus(int status) {
        inkStatus = status;
        invalidate();
    }

    
    public void setInkValue(int inkValue) {
        this.inkValue = inkValue;
        invalidate();
    }

}

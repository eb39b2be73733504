/*
 * Draws a fixed 78x42 pixel battery icon: a green rounded outline with a cap on the right, an
 * inner bar whose length follows batteryLevel, and an optional charging icon. chargeState picks
 * the variant. Both public fields are read only in onDraw, so a caller who writes them must call
 * invalidate() to see the change.
 */
package com.jalleno.cattleprinter.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalleno.cattleprinter.R;

import app.util.BitmapUtil;

/**
 * 绘制电池图案，显示电池电量和充电状态
 */

public class BatteryView extends View {
    public int batteryLevel;  // 电池电量   0-100
    /**
     * 1 puts the charge icon over the bar, 2 draws the bar in red, and 3 skips drawing entirely;
     * any other value draws a green bar with no icon.
     */
    public int chargeState;   // 充电状态  1充电中 2电量显示为红色 3不绘制

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (chargeState == 3) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.green));
        paint.setAntiAlias(true);
        // 绘制的矩形为空心样式且设置画笔的宽度
        paint.setStyle(Paint.Style.STROKE);  // 空心
        paint.setStrokeWidth(4);

        RectF rectF = new RectF(3, 3, 69, 39);

        canvas.drawRoundRect(rectF, 6, 6, paint);
        paint.setStyle(Paint.Style.FILL);  // 实心

        Rect batteryCap = new Rect(72, 15, 78, 27);
        canvas.drawRect(batteryCap, paint);

        // The bar starts at x=9 and spans 54 px at full level: level 50 gives a right edge of
        // 9+27=36, level 100 gives 63, and level 0 draws no bar at all.
        float level = batteryLevel / 100f;
        if (level != 0) {
            if (chargeState == 2) {
                paint.setColor(getResources().getColor(R.color.red));
            } else {
                paint.setColor(getResources().getColor(R.color.green));
            }
            Rect levelRect = new Rect(9, 9, (int) (9 + level * 54),
                    33);
            canvas.drawRect(levelRect, paint);
        }

        if (chargeState == 1) {
            Drawable battery = getResources().getDrawable(R.drawable.main_battery_charge_icon);
            Bitmap chargeIcon = BitmapUtil.drawableToBitmap(battery);
            // Drawn after the bar so the icon lies on top; the bitmap is created fresh on every
            // draw and recycled right after it is painted.
            canvas.drawBitmap(chargeIcon, null, new Rect(24, 9, 48, 33), null);
            chargeIcon.recycle();
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed at 78x42 whatever the parent's measure specs, matching the hard-coded
        // drawing coordinates in onDraw.
        setMeasuredDimension(78, 42);
    }

}

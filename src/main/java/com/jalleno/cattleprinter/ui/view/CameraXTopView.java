/*
 * Draws an overlay for a 3:4 portrait camera preview. The area outside a centred guide frame is
 * dimmed, a hint is written above the frame, and an outline bitmap scaled to the frame is drawn
 * inside it. The preview area is taken as the screen width by four thirds of that width, and the
 * frame is narrower by a 100 dp margin. setAspectRatio resizes the frame vertically and swaps the
 * outline bitmap. The getters expose the frame so callers can crop to it.
 */
package com.jalleno.cattleprinter.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalleno.cattleprinter.R;

import app.util.BitmapUtil;
import app.util.RationaleDialogs;

/**
 * for camera preview top
 */

public class CameraXTopView extends View {

    public final int viewWidth;
    public final int viewHeight;
    public int frameTop;
    public final int frameWidth;
    public int frameHeight;
    public final int frameLeft;
    public int frameBottom;
    public final int frameRight;
    public Paint paint;
    public Rect bounds;
    public final String hintText;
    public Bitmap guideBitmap;

    public CameraXTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requires an Activity context; any other context makes this cast throw.
        Activity activity = (Activity) context;

        hintText = context.getString(R.string.refer_auxiliary_line_shoot);

        // 获取屏幕宽高
        Point screenSize = RationaleDialogs.getScreenSize(context);
        viewWidth = screenSize.x;
        // 设置实体控件框框的宽高
        viewHeight = (int) (viewWidth * 4 / 3.0f);
        frameWidth = viewWidth - RationaleDialogs.dpToPx(activity, 100.f);

        int guideRealHeight = 35;
        int guideRealWidth = 25;
        // Starts with a 25:35 width to height frame; frameWidth 780 gives (int)(780*35/25.0f)=1092
        // and then frameTop (1440-1092)/2=174.
        frameHeight = (int) (frameWidth * guideRealHeight / (guideRealWidth * 1.0f));

        // 设置实体控件在屏幕的位置
        frameTop = (viewHeight - frameHeight) / 2;
        frameLeft = (viewWidth - frameWidth) / 2;
        frameBottom = frameTop + frameHeight;
        frameRight = frameLeft + frameWidth;

        // 设置画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);  // 字体粗细
        paint.setTextSize(40);  // 字体大小
        // 移动位置，在方框上面
        paint.setTextAlign(Paint.Align.CENTER);  // 文字居中
        // 引导框位图
        Drawable drawable = getResources().getDrawable(R.drawable.standard_one_two_inch);
        guideBitmap = BitmapUtil.drawableToBitmap(drawable);
        // Scales the outline to exactly the frame size, so onDraw can paint it at
        // frameLeft/frameTop without further scaling.
        guideBitmap = Bitmap.createScaledBitmap(guideBitmap, frameWidth, frameHeight, true);
    }

    /**
     * 适配宽高比
     */
    public void setAspectRatio(float aspectRatio) {
        // Height is frameWidth/aspectRatio, so the ratio is width over height; left, right and
        // width stay fixed.
        this.frameHeight = (int) (frameWidth / aspectRatio);
        this.frameTop = (viewHeight - frameHeight) / 2;
        // The outline drawable is then chosen by exact float equality, so only the literal values
        // tested select the small variants, and any other ratio falls back to
        // standard_one_two_inch.
        this.frameBottom = frameTop + frameHeight;
        // 引导框图片
        if (aspectRatio == 0.6875f) {
            // one inch small
            guideBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.standard_one_small_inch));
        } else if (aspectRatio == 0.6875f) {
            guideBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.standard_one_small_inch));
        } else if (aspectRatio == 0.6603774f) {
            // one inch small
            guideBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.standard_one_small_inch));
        } else if (aspectRatio == 0.77777779f) {
            // two inch small
            guideBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.standard_two_small_inch));
        } else {
            // one or two inch
            guideBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.standard_one_two_inch));
        }
        // Rescaled to the new frame size so the outline matches the resized frame.
        guideBitmap = Bitmap.createScaledBitmap(guideBitmap, frameWidth, frameHeight, true);
        invalidate();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getRectLeft() {
        return frameLeft;
    }

    public int getRectRight() {
        return frameRight;
    }

    public int getRectTop() {
        return frameTop;
    }

    public int getRectBottom() {
        return frameBottom;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置绘制框框以外的阴影
        paint.setColor(0xA0000000);
        // Bands are computed from the view centre and half the frame height; with integer division
        // these agree with frameTop and frameBottom to within a pixel, and (viewWidth -
        // frameWidth)/2 equals frameLeft.
        bounds = new Rect(0, viewHeight / 2 + frameHeight / 2, viewWidth, viewHeight);
        canvas.drawRect(bounds, paint);
        bounds = new Rect(0, 0, viewWidth, viewHeight / 2 - frameHeight / 2);
        canvas.drawRect(bounds, paint);
        bounds = new Rect(0, viewHeight / 2 - frameHeight / 2, (viewWidth - frameWidth) / 2, viewHeight / 2 + frameHeight / 2);
        canvas.drawRect(bounds, paint);
        bounds = new Rect(viewWidth - (viewWidth - frameWidth) / 2, viewHeight / 2 - frameHeight / 2, viewWidth, viewHeight / 2 + frameHeight / 2);
        canvas.drawRect(bounds, paint);
        // 设置顶部提示文字 并指定Rect位置
        bounds = new Rect(frameLeft, frameTop - 80, frameRight, frameTop - 10);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the hint's font box vertically in the 70 px band just above the frame.
        int baseline = (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2 + bounds.top - fontMetrics.top;
        // 绘制文字
        paint.setColor(Color.WHITE);
        // After the hint, the outline bitmap is drawn with no paint at the frame's top-left
        // corner, over the dimmed bands.
        canvas.drawText(hintText, bounds.centerX(), baseline, paint);
        // 绘制标准证件照外轮廓
        canvas.drawBitmap(guideBitmap, frameLeft, frameTop, null);
    }
}

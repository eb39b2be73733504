/*
 * Draws an overlay for framing a card on the camera preview: it dims everything outside a centred
 * rectangle, writes a hint above it and marks its four corners. The constructor derives the frame
 * from the screen size and lifts it by a 50 dp offset. setAspectRatio can later change the frame's
 * height and vertical position, while its width and horizontal edges stay fixed. The getters
 * expose the frame and view size, which PictureTakenCallback uses to crop photos to the same area.
 */
package com.jalleno.cattleprinter.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalleno.cattleprinter.R;

import app.util.RationaleDialogs;

public class CameraTopRectView extends View {

    public final int viewWidth;
    public final int viewHeight;
    public int frameHeight;
    public int frameTop;
    public final int frameWidth;
    public final int frameLeft;
    public int frameBottom;
    public final int frameRight;
    public final int cornerLength;
    public final int topOffset;
    public final Paint cornerPaint;
    public Paint textPaint;
    public Rect bounds;
    public String tips;

    public CameraTopRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException unless the view is inflated with an Activity context.
        Activity activity = (Activity) context;

        tips = context.getString(R.string.put_ID_in_box);
        // 获取屏幕宽高
        Point screenSize = RationaleDialogs.getScreenSize(context);
        viewWidth = screenSize.x;
        int screenHeight = screenSize.y;
        // 设置实体控件框框的宽高
        viewHeight = screenHeight;
        frameWidth = viewWidth - RationaleDialogs.dpToPx(activity, 20.f);
        int cardHeight = 54;
        double cardWidth = 85.6;
        // Keeps the 54:85.6 height to width proportion; e.g. a 1080 px screen with a 60 px margin
        // gives frameWidth 1020 and frameHeight (int)(1020*54/85.6)=643.
        frameHeight = (int) (frameWidth * cardHeight / cardWidth);
        // The frame is centred vertically and then raised by this offset; with screen height 1920
        // and a 150 px offset, frameTop becomes (1920-643)/2-150=488.
        topOffset = RationaleDialogs.dpToPx(activity, 50.f);
        // 设置实体控件在屏幕的位置
        frameTop = (screenHeight - frameHeight) / 2 - topOffset;
        frameLeft = (viewWidth - frameWidth) / 2;
        frameBottom = frameTop + frameHeight;
        frameRight = frameLeft + frameWidth;
        // 设置四个角线段的长度和颜色暗绿色
        cornerLength = viewWidth / 8;
        // Each corner mark runs viewWidth/8 along both edges (135 px on a 1080 px screen) in this
        // opaque light green stroke, 5 px wide.
        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.rgb(139, 202, 143));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(5);
        cornerPaint.setAlpha(255);

        // 设置画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);  // 字体粗细
        textPaint.setTextSize(40);  // 字体大小
        // 移动位置，在方框上面
        textPaint.setTextAlign(Paint.Align.CENTER);  // 文字居中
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
        textPaint.setColor(0xA0000000);
        // One paint dims the four bands around the frame and then draws the hint, so the
        // translucent black is set at the start of every draw and switched to white just before
        // drawText.
        bounds = new Rect(0, frameBottom, viewWidth, viewHeight);
        canvas.drawRect(bounds, textPaint);
        bounds = new Rect(0, 0, viewWidth, frameTop);
        canvas.drawRect(bounds, textPaint);
        bounds = new Rect(0, frameTop, frameLeft, frameBottom);
        canvas.drawRect(bounds, textPaint);
        bounds = new Rect(frameRight, frameTop, viewWidth, frameBottom);
        canvas.drawRect(bounds, textPaint);
        // 设置顶部提示文字 并指定Rect位置
        bounds = new Rect(frameLeft, frameTop - 80, frameRight, frameTop - 10);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text's font box vertically in the 70 px band between frameTop-80 and
        // frameTop-10.
        int baseline = (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2 + bounds.top - fontMetrics.top;
        // 绘制文字
        textPaint.setColor(Color.WHITE);
        canvas.drawText(tips, bounds.centerX(), baseline, textPaint);
        // 绘制四个角
        // 上方两个角
        canvas.drawLine(frameLeft, frameTop, frameLeft + cornerLength, frameTop, cornerPaint);
        canvas.drawLine(frameRight - cornerLength, frameTop, frameRight, frameTop, cornerPaint);
        canvas.drawLine(frameLeft, frameTop, frameLeft, frameTop + cornerLength, cornerPaint);
        canvas.drawLine(frameRight, frameTop, frameRight, frameTop + cornerLength, cornerPaint);
        // 下方两个角
        canvas.drawLine(frameLeft, frameBottom, frameLeft + cornerLength, frameBottom, cornerPaint);
        canvas.drawLine(frameRight - cornerLength, frameBottom, frameRight, frameBottom, cornerPaint);
        canvas.drawLine(frameLeft, frameBottom - cornerLength, frameLeft, frameBottom, cornerPaint);
        canvas.drawLine(frameRight, frameBottom - cornerLength, frameRight, frameBottom, cornerPaint);
    }


    /**
     * 适配宽高比
     */
    public void setAspectRatio(float aspectRatio) {
        // Height is frameWidth/aspectRatio, so the ratio is width over height: 1.5 with frameWidth
        // 1020 gives 680. A ratio of 0 yields Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        this.frameHeight = (int) (frameWidth / aspectRatio);
        this.frameTop = (viewHeight - frameHeight) / 2 - topOffset;
        this.frameBottom = frameTop + frameHeight;
        invalidate();
    }

    /**
     * set tips for auxiliary rectangle
     */
    public void setTips(String content) {
        this.tips = content;
        invalidate();
    }
}

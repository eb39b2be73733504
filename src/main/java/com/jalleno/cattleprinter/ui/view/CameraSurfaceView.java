/*
 * Shows a portrait camera preview with the android.hardware.Camera API and resizes itself to the
 * aspect of the chosen picture size. The surface callbacks drive the camera's life. surfaceCreated
 * opens it when none is held. surfaceChanged sets picture and preview sizes, focus and a 90-degree
 * display orientation, then starts the preview. surfaceDestroyed stops and releases it. Sizes are
 * picked by findSizeByRatio. The attached CameraTopRectView and OnPictureTakenListener are read by
 * PictureTakenCallback, which crops each captured photo to the top view's frame.
 */
package com.jalleno.cattleprinter.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import app.util.RationaleDialogs;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Screen size taken in the constructor, not the surface size; surfaceChanged passes these
     * values to setCameraParams.
     */
    public int viewWidth, viewHeight; // 屏幕宽高
    public Camera camera;
    public CameraTopRectView topView;
    public OnPictureTakenListener onPictureTakenListener;

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap);
    }

    public void setOnPictureTakenListener(OnPictureTakenListener listener) {
        this.onPictureTakenListener = listener;
    }

    public void setTopView(CameraTopRectView view) {
        this.topView = view;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Point screenSize = RationaleDialogs.getScreenSize(context);
        viewWidth = screenSize.x;
        viewHeight = screenSize.y;
        getHolder().addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceCreated");
        // Opens a camera only when none is held; surfaceDestroyed nulls the field, so a recreated
        // surface gets a freshly opened camera.
        if (camera == null) {
            camera = Camera.open();  // 打开相机
            try {
                camera.setPreviewDisplay(holder);  // 设置预览显示
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs an opened camera, so it must run after surfaceCreated; the local viewWidth and
     * viewHeight below shadow the fields and leave them unchanged.
     */
    public final void setCameraParams(int width, int height) {
        Log.d("CameraSurfaceView", "------setCameraParams  width=" + width + "  height=" + height);
        // 获取相机参数
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();  // 图片尺寸
        // 获取控件尺寸
        float viewHeight = height;
        float viewWidth = width;
        float screenRatio = viewHeight / viewWidth;

        // 设置Picture的尺寸
        Camera.Size picSize = findSizeByRatio(picSizes, screenRatio);
        // If neither an exact-ratio size nor a 4:3 size exists, the camera's current picture size
        // is kept.
        if (null == picSize) {
            Log.i("CameraSurfaceView", "null == picSize");
            picSize = parameters.getPictureSize();
        }
        float picWidth = picSize.width;
        float picHeight = picSize.height;
        Log.d("CameraSurfaceView", "----------picSize.width=" + picSize.width + " --- picSize.height=" + picSize.height);
        parameters.setPictureSize(picSize.width, picSize.height);
        // 重新设置控件宽高
        viewWidth = viewHeight * (picHeight / picWidth);
        // Scales the width so the view takes the picture's aspect at full height: height 1920 with
        // a 4000x3000 picture gives 1920*3000/4000=1440.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) viewWidth, height);
        this.setLayoutParams(params);

        // 设置预览尺寸
        List<Camera.Size> preSizes = parameters.getSupportedPreviewSizes();  // 预览尺寸
        Camera.Size preSize = findSizeByRatio(preSizes, screenRatio);
        // When no preview size matches, the camera keeps its default preview size.
        if (null != preSize) {
            Log.d("CameraSurfaceView", "----------preSize.width=" + preSize.width + " --- preSize.height=" + preSize.height);
            parameters.setPreviewSize(preSize.width, preSize.height);
        }

        // 设置图片质量
        parameters.setJpegQuality(100);   // 图片质量100

        // 设置连续对焦模式
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // 取消自动对焦
        camera.cancelAutoFocus();

        // 设置竖屏模式
        camera.setDisplayOrientation(90);
        // 设置参数
        camera.setParameters(parameters);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CameraSurfaceView", "------surfaceChanged");
        // Passes the stored screen size, not the width and height this callback receives.
        setCameraParams(viewWidth, viewHeight);  // 设置相机参数
        camera.startPreview();  // 开始预览
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraSurfaceView", "------surfaceDestroyed");
        camera.stopPreview();  // 停止预览
        camera.release();  // 释放相机资源
        camera = null;
    }


    /**
     * 根据比例 寻找合适的SIZE
     */
    public static Camera.Size findSizeByRatio(List<Camera.Size> list, float ratio) {

        // Compares each size's width/height with the ratio, which callers pass as height/width, so
        // a 1920x1080 size matches a 1080x1920 view (both 1.7777778). The first loop needs an
        // exact float match; the second takes the first size whose ratio equals 4f/3, such as
        // 4000x3000. Returns null when both loops fail, including for an empty list.
        Log.i("CameraSurfaceView", "screenRatio=" + ratio);
        Camera.Size match = null;
        for (Camera.Size s : list) {
            if (-0.0f == (float) s.width / s.height - ratio) {
                match = s;
                break;
            }
        }

        if (null == match) {
            for (Camera.Size s : list) {
                // 4:3
                if ((float) s.width / s.height == 4.0f / 3) {
                    match = s;
                    break;
                }
            }
        }


        return match;

    }

    /**
     * Holds a back-reference to this view, so the callback can read topView and
     * onPictureTakenListener when a photo arrives.
     */
    public final PictureTakenCallback pictureCallback = new PictureTakenCallback(this);
}

/*
 * Turns the JPEG bytes of a capture into a bitmap cropped to the frame of the view's
 * CameraTopRectView. It decodes the bytes, rotates the image by 90 degrees to match the portrait
 * preview, scales it to the overlay's height and cuts out the frame rectangle. The result goes to
 * the view's listener when one is set.
 */
package com.jalleno.cattleprinter.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import app.util.BitmapUtil;

public final class PictureTakenCallback implements Camera.PictureCallback {
    public final CameraSurfaceView surfaceView;

    public PictureTakenCallback(CameraSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        // 回调该函数来获取拍照回调的图片
        if (null != data) {
            // Null data is ignored and the listener is not called.
            Log.d("CameraSurfaceView", "---------执行到这里了吗+3");
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap rotatedBitmap = BitmapUtil.rotateBitmap(originalBitmap, 90.0f);  // 修复坐标位置

            // 计算缩放后的尺寸
            int originalWidth = rotatedBitmap.getWidth();
            int originalHeight = rotatedBitmap.getHeight();
            float originalAspectRatio = originalWidth / (float) originalHeight;
            // Scales to the overlay's full height, keeping the aspect: a rotated 3000x4000 photo
            // with view height 1920 becomes 1440x1920.
            int newWidth = (int) (surfaceView.topView.getViewHeight() * originalAspectRatio);
            int newHeight = surfaceView.topView.getViewHeight();

            // 缩放
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, newWidth, newHeight, true);

            // Crops with the overlay's frame coordinates, so topView must be set; a rectangle
            // reaching past the scaled bitmap makes createBitmap throw IllegalArgumentException.
            Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, surfaceView.topView.getRectLeft(), surfaceView.topView.getRectTop(), surfaceView.topView.getRectRight() - surfaceView.topView.getRectLeft(), surfaceView.topView.getRectBottom() - surfaceView.topView.getRectTop());

            // 如果有拍摄图片回调监听者，则把裁剪后的图片交给证件照页面
            if (null != surfaceView.onPictureTakenListener) {
                // With no listener set, the cropped bitmap is simply dropped.
                surfaceView.onPictureTakenListener.onPictureTaken(croppedBitmap);
            }

        }
    }

}

package com.jalleno.cattleprinter.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import java.io.IOException;

/**
 * Handles the end of a capture by loading the saved photo file and shaping it into the bitmap
 * shown on the confirm screen, cropped to the overlay rectangle.
 */
public final class PhotoCaptureCallback implements Runnable {
    public final StandardPhotoActivity.CaptureListener activityCallback;
    public final Boolean success;
    public final int flipMode;

    public PhotoCaptureCallback(StandardPhotoActivity.CaptureListener activity_cb, Boolean success, int flip_mode) {
        this.activityCallback = activity_cb;
        this.success = success;
        this.flipMode = flip_mode;
    }

    @Override
    public final void run() {
        final StandardPhotoActivity outerActivity = this.activityCallback.owner;
        // The capture button is re-enabled before the failure check, so it works again on both
        // paths.
        this.activityCallback.captureButton.setClickable(true);
        // success must not be null, because it is unboxed here.
        if (!this.success) {
            Toast.makeText(this.activityCallback.owner, R.string.photo_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        this.activityCallback.owner.photoBitmap = BitmapFactory.decodeFile(this.activityCallback.owner.photoPath);
        Log.d("StandardPhotoActivity", "bitmap.width = " + this.activityCallback.owner.photoBitmap.getWidth() + ", bitmap.height = " + this.activityCallback.owner.photoBitmap.getHeight());
        String photo_path = this.activityCallback.owner.photoPath;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photo_path);
        } catch (IOException io_ex) {
            io_ex.printStackTrace();
        }
        // A missing tag (-1), an unreadable file, or any orientation code other than 3, 6 or 8
        // leaves the photo unrotated.
        int exif_degree = 0;
        if (exif != null) {
            int exif_code = exif.getAttributeInt("Orientation", -1);
            if (exif_code != -1) {
                if (exif_code == 3) {
                    exif_degree = 180;
                } else if (exif_code == 6) {
                    exif_degree = 90;
                } else if (exif_code == 8) {
                    exif_degree = 270;
                }
                else {
                    exif_degree = 0;
                }
            }
        }

        // Rotation comes before scaling. A 90 or 270 degree turn swaps width and height, and the
        // view size applied below is meant for the upright image.
        Matrix matrix = new Matrix();
        matrix.setRotate(exif_degree);
        this.activityCallback.owner.photoBitmap = Bitmap.createBitmap(this.activityCallback.owner.photoBitmap, 0, 0, this.activityCallback.owner.photoBitmap.getWidth(), this.activityCallback.owner.photoBitmap.getHeight(), matrix, true);

        final int cameraViewWidth = this.activityCallback.topView.getViewWidth();
        final int cameraViewHeight = this.activityCallback.topView.getViewHeight();
        Log.d("StandardPhotoActivity", "cameraXTopView.width = " + cameraViewWidth + ", cameraXTopView.height = " + cameraViewHeight);
        // The bitmap is scaled to exactly the view size, ignoring aspect ratio, so the overlay
        // rectangle's view coordinates index it directly. The rectangle must lie inside the view,
        // or the crop below throws.
        this.activityCallback.owner.photoBitmap = Bitmap.createScaledBitmap(this.activityCallback.owner.photoBitmap, cameraViewWidth, cameraViewHeight, true);
        // For example, left 100 and right 500 give a crop 400 pixels wide.
        this.activityCallback.owner.photoBitmap = Bitmap.createBitmap(this.activityCallback.owner.photoBitmap, this.activityCallback.topView.getRectLeft(), this.activityCallback.topView.getRectTop(), this.activityCallback.topView.getRectRight() - this.activityCallback.topView.getRectLeft(), this.activityCallback.topView.getRectBottom() - this.activityCallback.topView.getRectTop());
        // Only flipMode 0 mirrors the image. Any other value keeps it as is.
        if (this.flipMode == 0) {
            // Mirror the photo horizontally
            Bitmap source = outerActivity.photoBitmap;
            Bitmap mirrored = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(mirrored);
            Matrix mirror = new Matrix();
            mirror.setScale(-1.0f, 1.0f);
            // Scale -1 sends x to -x, and shifting by the width brings it back into range. With
            // width 400, x 0 lands at 400 and x 400 lands at 0.
            mirror.postTranslate(source.getWidth(), 0.0f);
            canvas.drawBitmap(source, mirror, null);
            outerActivity.photoBitmap = mirrored;
        }

        // Stops the preview while the still is shown; leaving the confirm state rebinds it.
        outerActivity.cameraView.cameraProvider.unbindAll();
        ((ImageView) outerActivity.findViewById(R.id.photoImageView)).setImageBitmap(outerActivity.photoBitmap);
        outerActivity.shootLayout.setVisibility(View.GONE);
        outerActivity.confirmLayout.setVisibility(View.VISIBLE);
    }
}

/*
 * Finishes a still capture: re-enables the capture button, then on success decodes the file at the
 * owner's photoPath, rotates it by its EXIF orientation, scales it to the overlay view's size,
 * crops it to the overlay rectangle and mirrors it for the front lens. Each step replaces
 * owner.photoBitmap, so the steps depend on running in this order. The result goes into
 * photoImageView, and the screen switches from the shooting layout to the confirm layout.
 */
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

import androidx.camera.core.CameraSelector;

import com.jalleno.cattleprinter.R;

import java.io.IOException;

public final class PhotoCaptureCallback implements Runnable {
    /**
     * Gives access to the owner activity, the capture button and topView, whose size and rectangle
     * drive the scale and crop.
     */
    public final StandardPhotoActivity.CaptureListener activityCallback;
    /**
     * Capture outcome. False shows a toast and leaves photoBitmap untouched.
     */
    public final Boolean success;
    public final int lensFacing;

    public PhotoCaptureCallback(StandardPhotoActivity.CaptureListener activityCallback, Boolean success, int lensFacing) {
        this.activityCallback = activityCallback;
        this.success = success;
        this.lensFacing = lensFacing;
    }

    @Override
    public final void run() {
        final StandardPhotoActivity outerActivity = this.activityCallback.owner;
        // Re-enabled before the success check, so a retry is possible after a failed capture too.
        this.activityCallback.captureButton.setClickable(true);
        if (!this.success) {
            Toast.makeText(this.activityCallback.owner, R.string.photo_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        this.activityCallback.owner.photoBitmap = BitmapFactory.decodeFile(this.activityCallback.owner.photoPath);
        Log.d("StandardPhotoActivity", "bitmap.width = " + this.activityCallback.owner.photoBitmap.getWidth() + ", bitmap.height = " + this.activityCallback.owner.photoBitmap.getHeight());
        String photoPath = this.activityCallback.owner.photoPath;
        ExifInterface exif = null;
        try {
            // If reading EXIF throws, exif stays null and the photo keeps 0 degrees.
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int exifDegree = 0;
        if (exif != null) {
            // A missing orientation reads as -1 and keeps 0 degrees. Any code other than the three
            // rotations also maps to 0.
            int exifCode = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (exifCode != -1) {
                if (exifCode == ExifInterface.ORIENTATION_ROTATE_180) {
                    exifDegree = 180;
                } else if (exifCode == ExifInterface.ORIENTATION_ROTATE_90) {
                    exifDegree = 90;
                } else if (exifCode == ExifInterface.ORIENTATION_ROTATE_270) {
                    exifDegree = 270;
                }
                else {
                    exifDegree = 0;
                }
            }
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(exifDegree);
        // Rotating by 90 or 270 swaps the sides, so a 4000x3000 image becomes 3000x4000. At 0
        // degrees the copy keeps its size.
        this.activityCallback.owner.photoBitmap = Bitmap.createBitmap(this.activityCallback.owner.photoBitmap, 0, 0, this.activityCallback.owner.photoBitmap.getWidth(), this.activityCallback.owner.photoBitmap.getHeight(), matrix, true);

        final int cameraViewWidth = this.activityCallback.topView.getViewWidth();
        final int cameraViewHeight = this.activityCallback.topView.getViewHeight();
        Log.d("StandardPhotoActivity", "cameraXTopView.width = " + cameraViewWidth + ", cameraXTopView.height = " + cameraViewHeight);
        // Scaling to the view's exact width and height ignores the source aspect ratio, so bitmap
        // pixels share the overlay's coordinates for the crop.
        this.activityCallback.owner.photoBitmap = Bitmap.createScaledBitmap(this.activityCallback.owner.photoBitmap, cameraViewWidth, cameraViewHeight, true);
        // Crop width is right minus left and height is bottom minus top. A rectangle from 100 to
        // 900 across gives 800 pixels.
        this.activityCallback.owner.photoBitmap = Bitmap.createBitmap(this.activityCallback.owner.photoBitmap, this.activityCallback.topView.getRectLeft(), this.activityCallback.topView.getRectTop(), this.activityCallback.topView.getRectRight() - this.activityCallback.topView.getRectLeft(), this.activityCallback.topView.getRectBottom() - this.activityCallback.topView.getRectTop());
        // Only the front lens mirrors the image. Any other value keeps it as is.
        if (this.lensFacing == CameraSelector.LENS_FACING_FRONT) {
            // Mirror the photo horizontally
            Bitmap source = outerActivity.photoBitmap;
            Bitmap mirrored = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(mirrored);
            Matrix mirror = new Matrix();
            mirror.setScale(-1.0f, 1.0f);
            // setScale sends x to -x and the translate adds the width back. With width 800, x of
            // 10 lands at 790.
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

package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers for photo decoding, rotation and drawable rendering.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes the image file at path, sampled down by a power of two so that it stays at least
     * reqWidth x reqHeight, and turned upright from its EXIF orientation. Null if it can't be read.
     */
    public static Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            degree = exif.getRotationDegrees();
        } catch (IOException e) {
            // Not an image with EXIF data: keep it as decoded.
        }
        return degree == 0 ? bitmap : rotateBitmap(bitmap, degree);
    }

    /** The bitmap turned clockwise by degree; the same bitmap when degree is a multiple of 360. */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws the drawable into a new ARGB bitmap at its intrinsic size (1x1 when it has none). The
     * bitmap is the caller's own, so it may be recycled after use.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

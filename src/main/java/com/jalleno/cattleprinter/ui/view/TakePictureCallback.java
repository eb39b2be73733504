/*
 * Receives the result of an ImageCapture save into photoFile for a given CameraXView. On success
 * it hands the file path to the view's captureListener. On failure it logs, deletes any partial
 * file, and posts a PhotoCaptureCallback with FALSE and the current lens to the owning activity's
 * UI thread.
 */
package com.jalleno.cattleprinter.ui.view;

import android.util.Log;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import com.jalleno.cattleprinter.ui.PhotoCaptureCallback;
import com.jalleno.cattleprinter.ui.StandardPhotoActivity;

import java.io.File;

public final class TakePictureCallback implements ImageCapture.OnImageSavedCallback {

    public final CameraXView cameraView;
    public final File photoFile;

    public TakePictureCallback(CameraXView cameraXView, File photoFile) {
        cameraView = cameraXView;
        this.photoFile = photoFile;
    }
    @Override
    public final void onError(ImageCaptureException exception) {
        Log.e("CameraXView","Take picture fail, error = "+ exception.getMessage());
        if (photoFile.exists())
            photoFile.delete();
        // Report the failure to the photo activity on its UI thread
        StandardPhotoActivity.CaptureListener listener = (StandardPhotoActivity.CaptureListener) cameraView.captureListener;
        listener.owner.runOnUiThread(new PhotoCaptureCallback(listener, Boolean.FALSE, cameraView.lensFacing));
    }

    @Override
    public final void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        // The photo is at photoFile; the listener takes it from there.
        cameraView.captureListener.onCaptureSuccess(photoFile.getPath());
    }
}

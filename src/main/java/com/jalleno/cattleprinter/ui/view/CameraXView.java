/*
 * Hosts a CameraX preview surface and sets up preview and still-capture use cases on one camera.
 * The caller must set cameraProvider and lifecycleOwner first and then call startCamera.
 * startCamera builds the selector and use cases from lensFacing and the display rotation, and
 * binds them through bindUseCases. TakePictureCallback later reads captureListener and lensFacing
 * from the view.
 */
package com.jalleno.cattleprinter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.RationaleDialogs;

public class CameraXView extends FrameLayout {
    public ProcessCameraProvider cameraProvider;
    public Preview preview;
    public ImageCapture imageCapture;
    public CameraSelector cameraSelector;
    public String outputPath;

    
    public final ExecutorService executor;
    public final Context context;
    public final PreviewView previewView;
    /**
     * Read only when startCamera builds the selector, so a change takes effect on the next
     * startCamera call.
     */
    public int lensFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Called by TakePictureCallback on success; its error path casts this to
     * StandardPhotoActivity.CaptureListener, so errors need that type here.
     */
    public CaptureListener captureListener;
    public LifecycleOwner lifecycleOwner;
    /**
     * Holds the same flash mode that startCamera passes to the capture builder.
     */
    public static final int DEFAULT_FLAG = ImageCapture.FLASH_MODE_AUTO;

    public interface CaptureListener {
        void onCaptureSuccess(String photoPath);
    }

    public CameraXView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.previewView = new PreviewView(context);

        // Preview fills the screen width with a 3:4 (portrait 4:3) aspect
        int screenWidth = RationaleDialogs.getScreenSize(context).x;
        // For example, a 1080-pixel-wide screen gives a preview height of 1440.
        int previewHeight = (int) (screenWidth * 1.3333334f);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, previewHeight);
        previewView.setLayoutParams(layoutParams);
        this.addView(previewView);
        executor = Executors.newSingleThreadExecutor();
    }

    public static void startCamera(CameraXView view) {
        PreviewView previewView = view.previewView;
        // getDisplay returns null until the view is attached to a window, so this must run after
        // attachment.
        int rotation = previewView.getDisplay().getRotation();

        view.cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(view.lensFacing)
                .build();

        view.preview = new Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build();

        // Rotation is captured once here, so captures keep this target rotation until startCamera
        // runs again.
        view.imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetRotation(rotation)
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                .build();

        // bindUseCases dereferences cameraProvider and uses lifecycleOwner, so both must be set
        // before this call.
        view.bindUseCases();
        view.preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    public final void bindUseCases() {
        
        // Clears use cases from any earlier start, so a rebind after a lensFacing change replaces
        // the old binding instead of adding to it.
        cameraProvider.unbindAll();

        
        try {
            
            cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    cameraSelector,
                    preview,
                    imageCapture);
        } catch (Exception e) {
            
            // A bind failure is only printed, which leaves the camera unbound while startCamera
            // still attaches the surface provider.
            e.printStackTrace();
        }
    }

}

/*
 * Camera screen that captures one photo to standard.jpg inside the directory passed in the intent,
 * then hands it to ImageEditActivity. onCreate reads the extras and fills CameraXView's
 * lifecycleOwner, outputPath and captureListener. It then waits for the process camera provider on
 * the main executor and posts startCamera until the view is attached. The photo button deletes any
 * earlier file and calls takePicture on the view's executor. A successful capture comes back
 * through CaptureListener. The screen switches between a shoot layout and a confirm layout;
 * leaving the confirm state always rebinds the camera use cases first, and onDestroy unbinds them
 * and shuts the executor down.
 */
package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.google.common.util.concurrent.ListenableFuture;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.view.CameraXTopView;
import com.jalleno.cattleprinter.ui.view.CameraXView;
import com.jalleno.cattleprinter.ui.view.TakePictureCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;

public class StandardPhotoActivity extends BaseActivity {
    public static final int defaultCode = 0;

    /**
     * Shared with every listener below, which read it through StandardPhotoActivity.this at click
     * time.
     */
    public CameraXView cameraView;
    /**
     * Visible in the shoot state. Each code path that shows one of these two layouts hides the
     * other.
     */
    public RelativeLayout shootLayout;
    public RelativeLayout confirmLayout;

    /**
     * Built once in onCreate, given to the camera as outputPath, and rewritten by the confirm
     * button when photoBitmap is set.
     */
    public String photoPath;
    public File photoDir;
    /**
     * Read only by the confirm button. When it is non-null there, it is recompressed over
     * photoPath.
     */
    public Bitmap photoBitmap;

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the shoot state. From the confirm state it rebinds the
        // camera and returns to shooting, as the cancel-save button does.
        if (shootLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            cameraView.bindUseCases();
            shootLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_photo);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // Declared final because the confirm listener reads it after onCreate returns.
        final String sizeType = intent.getStringExtra("standard_photo_type");
        // A missing extra gives 0.0f, and then the guide frame keeps its own ratio (see the check
        // below).
        float aspectRatio = intent.getFloatExtra("standard_photo_aspect_ratio", 0.0f);
        // A required extra: if it is absent, photoDir is null and building photoPath on the next
        // line throws.
        this.photoDir = (File)intent.getSerializableExtra("standard_photo_dir");

        photoPath = this.photoDir.getAbsolutePath() + File.separator + "standard.jpg";

        final ImageButton photoButton = this.findViewById(R.id.photoImageButton);

        //照相机取景角标
        CameraXTopView rectView = this.findViewById(R.id.rectOnCamera);
        if (aspectRatio != 0.0f) {
            rectView.setAspectRatio(aspectRatio);
        }

        //CameraXView
        this.cameraView = this.findViewById(R.id.cameraXView);
        // The listener keeps the button and the guide frame so the capture result can reach them
        // on the UI thread.
        CameraXView.CaptureListener captureListener = new CaptureListener(this, photoButton, rectView);
        // These three fields are set before the provider future is created, so they are in place
        // before startCamera can run.
        this.cameraView.lifecycleOwner = this;
        this.cameraView.outputPath = photoPath;
        this.cameraView.captureListener = captureListener;
        // 获取 CameraX 的进程级 provider，就绪后在主线程启动相机
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this.cameraView.context);
        // The main executor runs this callback on the UI thread, so the view fields can be written
        // here without extra synchronisation.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // cameraProvider and lifecycleOwner must both be set before startCamera.
                    final CameraXView cameraView = StandardPhotoActivity.this.cameraView;
                    cameraView.cameraProvider = cameraProviderFuture.get();
                    // startCamera reads the preview's display, which exists only once the view is
                    // attached; post() holds the call until then.
                    cameraView.post(new Runnable() {
                        @Override
                        public void run() {
                            CameraXView.startCamera(cameraView);
                        }
                    });
                } catch (ExecutionException | InterruptedException e) {
                    // On failure the camera never starts; the error is only logged and the screen
                    // stays open.
                    Log.e("StandardPhotoActivity", "CameraX init failed", e);
                }
            }
        }, ContextCompat.getMainExecutor(this.cameraView.context));
        //end of CameraXView

        this.shootLayout = this.findViewById(R.id.photoRelativeLayout);
        this.confirmLayout = this.findViewById(R.id.photoConfirmRelativeLayout);

        photoButton.setOnTouchListener(new PhotoButtonTouchListener(photoButton));

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("StandardPhotoActivity", "photoImageButton click!");
                // Disabled before the capture starts, so a second tap cannot start a second
                // capture while this one writes the same file.
                photoButton.setClickable(false);
                CameraXView cameraView = StandardPhotoActivity.this.cameraView;
                View previewView = cameraView.previewView;
                Log.d("CameraXView",
                        "CameraPreview.width = " + previewView.getWidth() + ", CameraPreview.height = " + previewView.getHeight());
                ImageCapture.Metadata metadata = new ImageCapture.Metadata();
                // Removes any earlier standard.jpg so the new capture writes to an empty path.
                File file = new File(cameraView.outputPath);
                if (file.exists()) {
                    file.delete();
                }
                ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build();
                ImageCapture imageCapture = cameraView.imageCapture;
                TakePictureCallback callback = new TakePictureCallback(cameraView, file);
                // The capture runs on cameraView.executor rather than the UI thread, and
                // TakePictureCallback receives the target file.
                imageCapture.takePicture(outputOptions, cameraView.executor, callback);
            }
        });

        ImageButton cancelButton = this.findViewById(R.id.photoCancelImageButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel leaves without writing anything further to photoPath.
                StandardPhotoActivity.this.finish();
            }
        });

        ImageButton shotCutButton = this.findViewById(R.id.shotCutImageButton);
        shotCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 切换前后摄像头
                cameraView.lensFacing = cameraView.lensFacing == CameraSelector.LENS_FACING_BACK ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
                // The toggle above swaps back and front, and any other value becomes back. The new selector
                // requires only this lens and takes effect on rebind.
                cameraView.cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraView.lensFacing).build();
                // Rebinding applies the new selector; without this call the old lens stays active.
                cameraView.bindUseCases();
            }
        });

        ImageButton confirmButton = this.findViewById(R.id.confirmImageButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Any exception from the write is only printed, and the flow continues, so the
                // editor opens with whatever file is at photoPath.
                if (StandardPhotoActivity.this.photoBitmap != null) {
                    try (FileOutputStream out = new FileOutputStream(photoPath)) {
                        StandardPhotoActivity.this.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The editor gets the size name, ratio, file path and directory under its own
                // clip_ keys, with the module tag set.
                Intent intent = new Intent(StandardPhotoActivity.this, ImageEditActivity.class);
                intent.putExtra("clip_image_type", sizeType);
                intent.putExtra("clip_aspect_ratio", aspectRatio);
                intent.putExtra("image_path", photoPath);
                intent.putExtra("clip_image_dir", photoDir);
                intent.putExtra("clip_module","standard_print_module");
                startActivity(intent);

                // Finishing removes this screen from the back stack, so Back in the editor does
                // not return to the camera.
                StandardPhotoActivity.this.finish();
            }
        });

        ImageButton cancelSaveButton = this.findViewById(R.id.cancelImageButton);
        cancelSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same return to the shoot state as onBackPressed: rebind first, then swap the
                // layouts.
                StandardPhotoActivity.this.cameraView.bindUseCases();
                shootLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CameraXView cameraView = this.cameraView;
        try {
            // If the provider future never completed, cameraProvider is still null. That
            // exception, and any from the shutdown, is caught and ignored, so destruction always
            // completes.
            cameraView.cameraProvider.unbindAll();
            cameraView.executor.shutdown();
        } catch (Exception e) {
            // 释放相机时的异常忽略
        }
    }

    /**
     * Receives the saved capture from CameraXView and hands it to PhotoCaptureCallback on the UI
     * thread, which crops it to the guide frame and shows the confirm state.
     */
    public static final class CaptureListener implements CameraXView.CaptureListener {
        public final StandardPhotoActivity owner;
        public final ImageButton captureButton;
        public final CameraXTopView topView;

        public CaptureListener(StandardPhotoActivity owner, ImageButton captureButton, CameraXTopView topView) {
            this.owner = owner;
            this.captureButton = captureButton;
            this.topView = topView;
        }

        @Override
        public void onCaptureSuccess(String photoPath) {
            // runOnUiThread runs the callback at once if this is already the UI thread, and posts
            // it otherwise. The lens facing is read when the success arrives.
            owner.runOnUiThread(new PhotoCaptureCallback(this, Boolean.TRUE, owner.cameraView.lensFacing));
        }
    }
}

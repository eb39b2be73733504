package com.jalleno.cattleprinter.ui;

import a1.m_2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BaseActivity;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.view.CameraXTopView;
import com.jalleno.cattleprinter.ui.view.CameraXView;
import com.jalleno.cattleprinter.ui.view.TakePictureCallback;

import e.r_2;

import i4.a_2;

import m0.i_2;

import camera.t_2;

import u.a0_2;
import u.j0_2;
import u.o_2;
import u.q_2;
import u.u_2;
import u.y0;
import u.z_2;

import v.i0_2;

import y.d;
import y.f_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;

/**
 * Camera screen with two states: the shoot layout shows the live preview and the confirm layout
 * shows the captured still. Leaving the confirm state always rebinds the camera use cases so the
 * preview runs again.
 */
public class StandardPhotoActivity extends BaseActivity {
    public static final int defaultCode = 0;

    public CameraXView cameraView;
    public RelativeLayout shootLayout;
    public RelativeLayout confirmLayout;

    public String photoPath;
    public File photoDir;
    public Bitmap photoBitmap;

    @Override
    public void onBackPressed() {
        // Back closes the screen only while shooting. From the confirm state it returns to
        // shooting instead.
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
        final String sizeType = intent.getStringExtra("standard_photo_type");
        float aspectRatio = intent.getFloatExtra("standard_photo_aspect_ratio", 0.0f);
        // The caller must pass this directory. Without it the path built next throws.
        this.photoDir = (File)intent.getSerializableExtra("standard_photo_dir");

        // Capture and confirm both write this one fixed file, so each new shot replaces the
        // previous one.
        photoPath = this.photoDir.getAbsolutePath() + File.separator + "standard.jpg";

        final ImageButton photoButton = (ImageButton)this.findViewById(R.id.photoImageButton);

        //照相机取景角标
        CameraXTopView rectView = this.findViewById(R.id.rectOnCamera);
        // 0 is the default when the extra is absent. The frame then keeps its own ratio.
        if (aspectRatio != 0.0f) {
            rectView.setAspectRatio(aspectRatio);
        }

        //CameraXView
        this.cameraView = this.findViewById(R.id.cameraXView);
        CameraXView.CaptureListener captureListener = new CameraXView.CaptureListener() {
            @Override
            public void onCaptureSuccess(String photoPath) {
                // If the file cannot be decoded this is null. Confirm then skips re-encoding and
                // hands on the file as captured.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                ImageView photoImageView = (ImageView)StandardPhotoActivity.this.findViewById(R.id.photoImageView);
                photoImageView.setImageBitmap(bitmap);

                StandardPhotoActivity.this.photoBitmap = bitmap;

                shootLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);

                // Re-enables the shutter that the click handler disabled, so only one capture runs
                // at a time.
                photoButton.setClickable(true);
            }
        };
        this.cameraView.lifecycleOwner = this;
        this.cameraView.outputPath = photoPath;
        this.cameraView.captureListener = captureListener;
        Context context = this.cameraView.context;
        androidx.camera.lifecycle.b_2 appCameraProvider = androidx.camera.lifecycle.b_2.c;

        // 获取（必要时初始化）CameraX 实例
        a_2<z_2> cameraXFuture;
        synchronized (z_2.m) {
            // Read before c() so that a provider stored by an earlier call is not replaced below.
            boolean configured = z_2.o != null;
            cameraXFuture = z_2.c();
            if (cameraXFuture.isDone()) {
                try {
                    // The future is already complete, so get() either returns at once or rethrows
                    // the stored failure.
                    cameraXFuture.get();
                } catch (InterruptedException e) {
                    throw new RuntimeException("Unexpected thread interrupt. Should not be possible since future is already complete.",
                            e);
                } catch (ExecutionException e) {
                    // 上次初始化失败，关闭旧实例后重新初始化
                    z_2 failedInstance = z_2.n;
                    if (failedInstance != null) {
                        z_2.n = null;
                        z_2.q = f_2.e(j0.b_2.a(new u_2(failedInstance, 0)));
                    }
                    // null means a fresh initialization is started below.
                    cameraXFuture = null;
                }
            }
            if (cameraXFuture == null) {
                // The config provider is stored only on the first initialization. A retry after a
                // failure reuses the stored one.
                if (!configured) {
                    a0_2.b_2 configProvider = z_2.b(context);
                    if (configProvider == null) {
                        throw new IllegalStateException("CameraX is not configured properly. The most likely cause is you did not include a default implementation in your build such as 'camera-camera2'.");
                    }
                    i_2.p("CameraX has already been configured. To use a different configuration, shutdown() must be called.",
                            z_2.o == null);
                    z_2.o = configProvider;
                    Integer minLogLevel = configProvider.getCameraXConfig().a(a0_2.y, null);
                    if (minLogLevel != null) {
                        y0.a = minLogLevel;
                    }
                }
                z_2.d(context);
                cameraXFuture = z_2.c();
            }
        }
        d cameraProviderFuture = f_2.g(cameraXFuture, new t_2(7, context), m_2.v());
        cameraProviderFuture.a(new r_2(this.cameraView, 29, cameraProviderFuture), t0.b_2.b(this.cameraView.context));
        //end of CameraXView

        this.shootLayout = (RelativeLayout)this.findViewById(R.id.photoRelativeLayout);
        this.confirmLayout = (RelativeLayout)this.findViewById(R.id.photoConfirmRelativeLayout);

        photoButton.setOnTouchListener(new PhotoButtonTouchListener(photoButton));

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("StandardPhotoActivity", "photoImageButton click!");
                // Stays disabled until onCaptureSuccess re-enables it, so repeated taps start no
                // second capture.
                photoButton.setClickable(false);
                CameraXView cameraView = StandardPhotoActivity.this.cameraView;
                View previewView = cameraView.previewView;
                Log.d("CameraXView",
                        "CameraPreview.width = " + previewView.getWidth() + ", CameraPreview.height = " + previewView.getHeight());
                j0_2.k_2 metadata = new j0_2.k_2();
                File file = new File(cameraView.outputPath);
                // Removes the previous shot first, so the callback never finds an older image at
                // this path.
                if (file.exists()) {
                    file.delete();
                }
                j0_2.n_2 outputOptions = new j0_2.n_2(file, metadata);
                j0_2 imageCapture = cameraView.imageCapture;
                TakePictureCallback callback = new TakePictureCallback(cameraView, file);
                imageCapture.y(outputOptions, cameraView.cameraExecutor, callback);
            }
        });

        ImageButton cancelButton = (ImageButton)this.findViewById(R.id.photoCancelImageButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                StandardPhotoActivity.this.finish();
            }
        });

        ImageButton shotCutButton = (ImageButton)this.findViewById(R.id.shotCutImageButton);
        shotCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 切换前后摄像头
                cameraView.lensFacing = cameraView.lensFacing == 1 ? 0 : 1;
                // The toggle above swaps 1 and 0, and any other value becomes 1. The new selector
                // holds only this lens filter and takes effect on rebind.
                LinkedHashSet<o_2> filters = new LinkedHashSet<>();
                int lensFacing = cameraView.lensFacing;
                filters.add(new i0_2(lensFacing));
                cameraView.cameraSelector = new q_2(filters);
                cameraView.bindUseCases();
            }
        });

        ImageButton confirmButton = (ImageButton)this.findViewById(R.id.confirmImageButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Re-encodes the decoded bitmap as JPEG at quality 100 over the same path. A write
                // error is only logged, and the editor still opens on whatever file is there.
                if (StandardPhotoActivity.this.photoBitmap != null) {
                    try (FileOutputStream out = new FileOutputStream(photoPath)) {
                        StandardPhotoActivity.this.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The editor receives the same type, ratio, path and directory. This screen then
                // finishes, so back from the editor does not return here.
                Intent intent = new Intent(StandardPhotoActivity.this, ImageEditActivity.class);
                intent.putExtra("clip_image_type", sizeType);
                intent.putExtra("clip_aspect_ratio", aspectRatio);
                intent.putExtra("image_path", photoPath);
                intent.putExtra("clip_image_dir", photoDir);
                intent.putExtra("clip_module","standard_print_module");
                startActivity(intent);

                StandardPhotoActivity.this.finish();
            }
        });

        ImageButton cancelSaveButton = (ImageButton)this.findViewById(R.id.cancelImageButton);
        cancelSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Discards the shot and goes back to shooting. The file stays until the next
                // capture deletes it.
                StandardPhotoActivity.this.cameraView.bindUseCases();
                shootLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both calls share one try, so an exception from the first also skips the executor
        // shutdown.
        CameraXView cameraView = this.cameraView;
        try {
            cameraView.cameraProvider.b();
            cameraView.cameraExecutor.shutdown();
        } catch (Exception e) {
            // 释放相机时的异常忽略
        }
    }
}

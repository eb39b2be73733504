/*
 * Runs a full-screen custom camera that takes one certificate photo and hands it on to
 * ImageEditActivity. The shutter turns itself off and asks the camera view to capture, and the
 * picture callback stores the bitmap, swaps to the confirm layout and turns the shutter back on.
 * Confirm writes the bitmap as a JPEG into the directory from the intent, named by the front or
 * back flag. It then starts the edit screen with the path, type, ratio and directory and finishes.
 * Retake, and back while confirming, restore the shooting layout and restart the preview.
 */
package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.view.CameraSurfaceView;
import com.jalleno.cattleprinter.ui.view.CameraTopRectView;

import java.io.File;
import java.io.FileOutputStream;

import base.BaseActivity;

/**
 * Describe: 自定义相机界面，拍照后进行证件照编辑处理
 */
public class CertificatePhotoActivity extends BaseActivity {
    private static final String TAG = CertificatePhotoActivity.class.getSimpleName();

    public CameraSurfaceView cameraSurfaceView;
    /**
     * Holds only the latest capture. A retake replaces it when the next picture is taken.
     */
    public Bitmap capturedBitmap;
    public RelativeLayout photoLayout;
    public RelativeLayout photoConfirmLayout;

    public boolean isFrontSide = true; // 是否为正面
    public File certificateDir;    // 证件存储路径
    /**
     * Stays null until a save succeeds. Confirming with no capture writes nothing and passes on
     * whatever value this already holds.
     */
    public String savedImagePath;  // 保存图片路径

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_photo);
        // 设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageButton photoImageButton = findViewById(R.id.photoImageButton);
        cameraSurfaceView = findViewById(R.id.cameraSurfaceView);
        // 拍照完成后的回调
        cameraSurfaceView.setOnPictureTakenListener(new CameraSurfaceView
                .OnPictureTakenListener() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {   // 处理拍照得到的图片
                // This callback runs after onCreate has finished, so photoLayout and
                // photoConfirmLayout are already assigned even though they are looked up further
                // down.
                capturedBitmap = bitmap;
                photoConfirmLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
                // The shutter was disabled when the capture started.
                photoImageButton.setClickable(true);
            }
        });

        // 初始化控件
        photoLayout = findViewById(R.id.photoRelativeLayout);
        photoConfirmLayout = findViewById(R.id.photoConfirmRelativeLayout);

        // 按钮点击缩放效果
        photoImageButton.setOnTouchListener(new TouchScaleListener(photoImageButton));
        photoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "photoImageButton click!");
                // The shutter stays disabled until the picture callback runs, so rapid taps cannot
                // start a second capture while one is in progress.
                photoImageButton.setClickable(false);
                CameraSurfaceView surfaceView = cameraSurfaceView;
                // The camera parameters are set again from the view's current size before every
                // shot.
                surfaceView.setCameraParams(surfaceView.viewWidth, surfaceView.viewHeight);
                surfaceView.camera.takePicture(null, null, surfaceView.pictureCallback);
            }
        });

        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        CameraTopRectView cameraTopRectView = findViewById(R.id.rectOnCamera);
        cameraSurfaceView.setTopView(cameraTopRectView);

        Intent intent = getIntent();
        final String certificateType = intent.getStringExtra("certificate_type");
        final float aspectRatio = intent.getFloatExtra("certificate_aspect_ratio", 0);
        // A ratio of 0 means the extra was absent, so the overlay keeps its own ratio.
        if(aspectRatio != 0){
            cameraTopRectView.setAspectRatio(aspectRatio);
        }

        // The folder and the front flag come from CertificateAddActivity.openPhotoActivity. The
        // flag defaults to front when absent.
        certificateDir = (File) intent.getSerializableExtra("certificate_dir");
        isFrontSide = intent.getBooleanExtra("certificate_front",true);

        ImageButton confirmImageButton = findViewById(R.id.confirmImageButton);
        confirmImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageName;
                if(capturedBitmap != null){
                    try {
                        if(isFrontSide){
                            imageName = "certificate_front.jpg";
                        }else{
                            imageName = "certificate_back.jpg";
                        }
                        // Each side always writes to the same file name, so taking the same side
                        // again overwrites the earlier file.
                        savedImagePath = certificateDir + File.separator + imageName;
                        Log.d(TAG, "---------自定义照片保存路径：" + savedImagePath);
                        // 保存到指定文件夹下
                        FileOutputStream out = new FileOutputStream(savedImagePath);
                        // 调用压缩方法保存图片
                        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }catch (Exception e){
                        e.printStackTrace();
                        // The edit screen is not opened on a missing or partial image.
                        Toast.makeText(CertificatePhotoActivity.this, R.string.photo_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent intent = new Intent(CertificatePhotoActivity.this, ImageEditActivity.class);
                // Set constant parameter
                intent.putExtra("image_path",savedImagePath);
                intent.putExtra("clip_image_type", certificateType);
                intent.putExtra("clip_aspect_ratio", aspectRatio);
                intent.putExtra("clip_module","certificate_print_module");
                intent.putExtra("clip_image_dir", certificateDir);

                // 启动图片编辑界面
                startActivity(intent);
                // 结束自定义相机页面
                CertificatePhotoActivity.this.finish();
            }
        });

        ImageButton cancelImageButton = findViewById(R.id.cancelImageButton);
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoLayout.setVisibility(View.VISIBLE);
                photoConfirmLayout.setVisibility(View.GONE);
                // Restarts the preview so another shot can be taken after the captured frame.
                cameraSurfaceView.camera.startPreview();
            }
        });

    }

    @Override
    public final void onBackPressed() {
        // Back leaves the screen only while shooting. On the confirm layout it acts as retake
        // instead.
        if(photoLayout.getVisibility() == View.VISIBLE){
            finish();
        }else{
            photoLayout.setVisibility(View.VISIBLE);
            photoConfirmLayout.setVisibility(View.GONE);
            cameraSurfaceView.camera.startPreview();
        }
    }

}

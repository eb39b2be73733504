/*
 * Lets the user rotate, reset and crop an image shown in a ClipViewLayout, then saves the cropped
 * area as a JPEG and passes its path on to the next print screen. Intent extras supply the image
 * path, module, image type, aspect ratio and output directory. The module chooses the title, the
 * padding and which screen receives the saved file. Every button acts on the layout's shared
 * imageMatrix, and cropRect gives the crop window in the image view's pixel coordinates.
 */
package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.view.ClipViewLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ImageEditActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final TextView title = findViewById(R.id.tv_title);
        final Intent intent = getIntent();
        final String path = intent.getStringExtra("image_path");
        final String clipModule = intent.getStringExtra("clip_module");
        final String clipImageType = intent.getStringExtra("clip_image_type");
        // A default of 0 means no ratio was passed; the check below then skips setAspectRatio and
        // keeps the layout's own ratio.
        float clipAspectRatio = intent.getFloatExtra("clip_aspect_ratio", 0);
        final File clipImageDir = (File) intent.getSerializableExtra("clip_image_dir");

        final ClipViewLayout clipViewLayout = findViewById(R.id.clipViewLayout);
        clipViewLayout.setImageSrc(path);

        // With an unknown or missing module, the title and padding stay unchanged, and the confirm
        // button saves the file but opens no next screen.
        if ("certificate_print_module".equals(clipModule)) {
            title.setText(R.string.certificate_edit);
            clipViewLayout.setHorizontalPadding(10f);
        } else if ("standard_print_module".equals(clipModule)) {
            title.setText(R.string.standard_photo_edit);
            clipViewLayout.setHorizontalPadding(50f);
        }

        if (clipAspectRatio != 0) {
            clipViewLayout.setAspectRatio(clipAspectRatio);
        }

        //取消按钮
        ImageButton cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //旋转按钮
        ImageButton rotateButton = findViewById(R.id.btn_rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The matrix is changed in place, so rotations build up across clicks until the
                // restore button resets it.
                Matrix matrix = clipViewLayout.imageMatrix;
                RectF bounds = clipViewLayout.getMappedRect(matrix);
                // Rotating about the centre of the image's current on-screen bounds turns the
                // image around its own middle, not around the view's origin.
                float cx = (bounds.left + bounds.right) / 2f;
                float cy = (bounds.top + bounds.bottom) / 2f;

                matrix.postRotate(90, cx, cy);

                bounds = clipViewLayout.getMappedRect(matrix);
                // A 90° turn swaps width and height. With a 350x250 crop rect and 300x400 bounds
                // after rotation, the width is too small, so scale = max(350/300, 250/400) ≈ 1.167
                // and the bounds become about 350x467. The image then covers the crop rect in both
                // directions.
                if (bounds.width() < clipViewLayout.cropRect.width() || bounds.height() < clipViewLayout.cropRect.height()){
                    float scale = Math.max(clipViewLayout.cropRect.width() / bounds.width(), clipViewLayout.cropRect.height() / bounds.height());
                    matrix.postScale(scale, scale, cx, cy);
                }
                clipViewLayout.updateCropBounds();
                // Re-applying the changed matrix makes the view redraw with the new transform.
                clipViewLayout.imageView.setImageMatrix(matrix);
            }
        });
        //还原按钮
        ImageButton restoreButton = findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = clipViewLayout.imageMatrix;
                // Copies initialMatrix's values into the working matrix, so initialMatrix itself
                // stays untouched and later restores still work.
                matrix.set(clipViewLayout.initialMatrix);
                clipViewLayout.imageView.setImageMatrix(matrix);
            }
        });
        //确定
        ImageButton confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取裁剪后的图片
                clipViewLayout.imageView.setDrawingCacheEnabled(true);
                // The drawing cache is a bitmap of the view as currently shown, so the crop uses
                // the rotated and scaled image exactly as displayed.
                clipViewLayout.imageView.buildDrawingCache();
                Bitmap clipBitmap = null;
                try {
                    Bitmap drawingCache = clipViewLayout.imageView.getDrawingCache();
                    Rect cropRect = clipViewLayout.cropRect;
                    // createBitmap throws if the rect reaches outside the cache bitmap. The catch
                    // below leaves clipBitmap null, and the click then returns without saving.
                    clipBitmap = Bitmap.createBitmap(drawingCache, cropRect.left, cropRect.top, cropRect.width(), clipViewLayout.cropRect.height());
                    Log.d("ClipViewLayout", "cropBitmap.w = " + clipBitmap.getWidth() + ", h = " + clipBitmap.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cache is released before the null check, so it is freed whether or not
                // cropping succeeded.
                clipViewLayout.imageView.destroyDrawingCache();
                if (clipBitmap == null) {
                    return;
                }
                Log.d("ImageEditActivity", "clipBitmap.width = " + clipBitmap.getWidth() + ", clipBitmap.height = " + clipBitmap.getHeight());
                try {
                    // The millisecond timestamp makes file names differ between saves unless two
                    // happen within the same millisecond.
                    String fileName = "IMG_" + new Date().getTime() + ".jpg";
                    String saveFilePath = clipImageDir + File.separator + fileName;
                    FileOutputStream out = new FileOutputStream(saveFilePath);
                    clipBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    // The certificate flow leaves this editor open underneath, while the standard
                    // flow closes it, so Back from the print screen skips the editor.
                    if ("certificate_print_module".equals(clipModule)) {
                        Intent certificateAddIntent = new Intent(ImageEditActivity.this, CertificateAddActivity.class);
                        certificateAddIntent.putExtra("certificate_path", saveFilePath);
                        startActivity(certificateAddIntent);
                    }else if ("standard_print_module".equals(clipModule)) {
                        Intent standardPrintIntent = new Intent(ImageEditActivity.this, StandardPrintActivity.class);
                        standardPrintIntent.putExtra("standardSize", clipImageType);
                        standardPrintIntent.putExtra("standardPhotoPath", saveFilePath);
                        startActivity(standardPrintIntent);
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure while writing or opening the next screen ends in a save-failed
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(ImageEditActivity.this, R.string.image_save_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}

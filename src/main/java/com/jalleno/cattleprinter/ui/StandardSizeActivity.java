/*
 * Size picker for standard photos. Tapping a row records selectedSize and aspectRatio and opens a
 * bottom sheet with take-photo, choose-photo and cancel actions. Those actions go through
 * listeners that receive this activity. Permission results route to openAlbum for the storage
 * request or to openPhotoActivity for request 1008. Each path passes the selected size, the ratio
 * and the cache directory onward. The cache directory is prepared in onCreate and deleted again in
 * onDestroy.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.picker.PhotoPickerConfig;
import app.print.ui.CancelSheetClickListener;
import app.print.ui.ChoosePhotoClickListener;
import app.print.ui.TakePhotoClickListener;
import app.template.NameListAdapter;
import app.util.FileHelper;
import app.util.RationaleDialogs;
import permission.StoragePermissions;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalleno.cattleprinter.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class StandardSizeActivity extends BaseActivity {
    public BottomSheetDialog sheetDialog;

    /**
     * Null until a row is tapped. It is read when the sheet's actions run, so it must be set
     * before them.
     */
    public String selectedSize;
    /**
     * Dismissed when permission results arrive.
     */
    public Dialog loadingDialog;
    public File cacheDir;
    /**
     * Stays 0.0f until a known row is tapped. StandardPhotoActivity treats 0.0f as "keep the guide
     * frame's own ratio".
     */
    public float aspectRatio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_size);

        // 获取Toolbar并设置为ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // One subfolder of the external cache holds every file this flow writes.
        this.cacheDir = new File(this.getExternalCacheDir() + File.separator + "standard");
        // Runs ensureDirectory and then deleteRecursively on the same folder each time the
        // activity is created.
        FileHelper.ensureDirectory(this.cacheDir);
        FileHelper.deleteRecursively(this.cacheDir);

        //尺寸选择
        ListView listView = this.findViewById(R.id.listView);
        String[] sizes = this.getResources().getStringArray(R.array.standard_photo_size);
        // The tips are listed in the same order as the positions handled in the click switch
        // below.
        String[] tips = new String[] {
            this.getString(R.string.print_size, "25*35mm"),
            this.getString(R.string.print_size, "35*49mm"),
            this.getString(R.string.print_size, "22*32mm"),
            this.getString(R.string.print_size, "35*45mm"),
            this.getString(R.string.print_size, "33*48mm"),
            this.getString(R.string.print_size, "35*53mm")
        };
        List<String> sizesList = Arrays.asList(sizes);
        List<String> tipsList = Arrays.asList(tips);
        NameListAdapter adapter = new NameListAdapter(this, sizesList, tipsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 5 leaves the previous selection unchanged, which is null
                // and 0.0f on a first tap, and the sheet still opens.
                switch (position) {
                    case 0: // 一寸
                        StandardSizeActivity.this.selectedSize = "一寸";
                        StandardSizeActivity.this.aspectRatio = 25.0f / 35.0f;
                        break;
                    case 1: // 二寸
                        StandardSizeActivity.this.selectedSize = "二寸";
                        StandardSizeActivity.this.aspectRatio = 25.0f / 35.0f;
                        break;
                    case 2: // 小一寸
                        StandardSizeActivity.this.selectedSize = "小一寸";
                        StandardSizeActivity.this.aspectRatio = 22.0f / 32.0f;
                        break;
                    case 3: // 小二寸
                        StandardSizeActivity.this.selectedSize = "小二寸";
                        StandardSizeActivity.this.aspectRatio = 35.0f / 45.0f;
                        break;
                    case 4: // 大一寸
                        StandardSizeActivity.this.selectedSize = "大一寸";
                        StandardSizeActivity.this.aspectRatio = 22.0f / 32.0f;
                        break;
                    case 5: // 大二寸
                        StandardSizeActivity.this.selectedSize = "大二寸";
                        StandardSizeActivity.this.aspectRatio = 35.0f / 53.0f;
                        break;
                }

                // Shown after the fields are set, so the sheet's actions read the new selection.
                sheetDialog.show();
            }
        });

        // 底部sheet对话框
        sheetDialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_dialog_layout, null);
        sheetDialog.setContentView(sheetView);
        TextView takePhotoButton = sheetView.findViewById(R.id.takePhotoTextView);
        // The take-photo action gets the activity, whose selection fields it can read.
        takePhotoButton.setOnClickListener(new TakePhotoClickListener(this));

        //选择照片
        TextView choosePhotoButton = sheetView.findViewById(R.id.choosePhotoTextView);
        choosePhotoButton.setOnClickListener(new ChoosePhotoClickListener(this));

        //取消按钮
        TextView cancelButton = sheetView.findViewById(R.id.cancelTextView);
        cancelButton.setOnClickListener(new CancelSheetClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //删除缓存目录
        FileHelper.deleteRecursively(this.cacheDir);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu events are consumed here, not just Up.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResult
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResult
        );

        // The loading dialog is dismissed before the result is examined, whatever the outcome.
        RationaleDialogs.dismissDialog(this.loadingDialog);
        //一次申请多个权限，0 代表是通过，-1 代表失败
        boolean all = true;
        // An empty grantResult leaves all true, and then the action proceeds.
        for (int result : grantResult) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                all = false;
                break;
            }
        }

        //判断条件
        switch (requestCode) {
            // 1006 leads to openAlbum, which starts the picker config. 1008 leads to
            // openPhotoActivity, which starts StandardPhotoActivity.
            case StoragePermissions.REQUEST_CODE:
                if (all) {
                    this.openAlbum();
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            // Same handling as the storage case, but it opens the camera screen instead of the
            // album.
            case 1008:
                if (all) {
                    this.openPhotoActivity();
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void openPhotoActivity() {
        Intent cropIntent = new Intent(this, StandardPhotoActivity.class);
        // These keys are the ones StandardPhotoActivity.onCreate reads. The File travels as a
        // Serializable extra.
        cropIntent.putExtra("standard_photo_dir", this.cacheDir);
        cropIntent.putExtra("standard_photo_type", selectedSize);
        cropIntent.putExtra("standard_photo_aspect_ratio", this.aspectRatio);
        this.startActivity(cropIntent);
    }

    public void openAlbum() {
        // The shared config instance is created once and reused. Every field below is set again on
        // each call, so values from an earlier use do not carry over.
        if (PhotoPickerConfig.instance == null) {
            PhotoPickerConfig.instance = new PhotoPickerConfig();
        }
        PhotoPickerConfig config = PhotoPickerConfig.instance;
        config.showCamera = false;
        config.maxCount = 1;
        config.minCount = 1;
        // Clearing selectedPaths drops any earlier pick. Setting minimum and maximum to 1 limits
        // the picker to exactly one photo.
        config.selectedPaths = null;
        config.moduleName = "standard_print_module";
        config.imageType = StandardSizeActivity.this.selectedSize;
        config.aspectRatio = StandardSizeActivity.this.aspectRatio;
        config.outputDir = StandardSizeActivity.this.cacheDir;
        config.start(StandardSizeActivity.this);
    }
}

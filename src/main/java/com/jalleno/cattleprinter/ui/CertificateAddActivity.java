/*
 * Lets the user add photos of one or two certificate pages, then forwards them for printing. The
 * certificate type from the launching intent sets the titles, the width-to-height ratios and, for
 * combination certificates, two choice dialogs. Tapping a slot sets isFirstCert and opens a choice
 * list or a sheet offering camera, gallery or cancel. The photo comes back through onNewIntent and
 * fills the slot named by isFirstCert. So that flag must be set before any capture starts. Confirm
 * sends the filled paths and their ratios to CertificatePrintActivity.
 */
package com.jalleno.cattleprinter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalleno.cattleprinter.R;

import java.io.File;
import java.util.ArrayList;

import base.BaseActivity;
import androidx.appcompat.app.ActionBar;
import app.picker.PhotoPickerConfig;
import app.print.ui.CertificateAddChoiceListener;
import app.print.ui.CertificateCancelListener;
import app.print.ui.CertificateChoosePhotoClickListener;
import app.print.ui.CertificateFirstImageListener;
import app.print.ui.CertificateRatioChoiceListener;
import app.print.ui.CertificateSecondImageClickListener;
import app.print.ui.CertificateTakePhotoClickListener;
import app.util.FileHelper;
import app.util.RationaleDialogs;
import permission.StoragePermissions;

public class CertificateAddActivity extends BaseActivity {

    private static final String TAG = CertificateAddActivity.class.getSimpleName();

    public RelativeLayout firstCerRelativeLayout;
    public RelativeLayout secondCerRelativeLayout;
    public ImageView firstCerImageView;
    public ImageView secondCerImageView;
    // 当前操作的是否为第一个证件
    public boolean isFirstCert = true;

    public String certificateType; // 证件种类
    public String firstCertPath;   // 第一个证件路径
    public float firstAspectRatio; // 第一个证件的宽高比
    public String secondCertPath;  // 第二个证件的路径
    public float secondAspectRatio;    // 第二个证件的宽高比
    /**
     * Copied into secondAspectRatio only when a second photo arrives, so changing this without
     * adding a photo does not alter the ratio sent at confirm.
     */
    public float aspectRatio; // 第二个证件当前选择的宽高比

    public BottomSheetDialog bottomSheetDialog;
    /**
     * Cache folder for this screen's images, handed to both the picker and the camera screen as
     * their output directory and emptied again in onDestroy.
     */
    public File certificateDir;
    /**
     * Dismissed at the start of onRequestPermissionsResult, whatever the request code.
     */
    public Dialog rationaleDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_add);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        // 创建图片路径
        certificateDir = new File(this.getExternalCacheDir() + File.separator + "certificate");
        FileHelper.ensureDirectory(certificateDir);
        // 删除该文件夹内所有图片
        FileHelper.deleteRecursively(certificateDir);

        firstCerRelativeLayout = this.findViewById(R.id.firstCerRelativeLayout);
        firstCerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Click firstCerRelativeLayout");
                isFirstCert = true;   // 第一个证件标志

                // A combination certificate first shows a single-choice list, pre-checked at the
                // index kept for the last added photo (-1 leaves nothing checked). Every other
                // type goes straight to the photo-source sheet.
                if("combination_certificate".equals(certificateType)){
                    firstChoiceDialogBuilder.setSingleChoiceItems(
                            firstChoiceNames, firstCheckedIndex, new CertificateAddChoiceListener(CertificateAddActivity.this)).show();
                }else
                    bottomSheetDialog.show();
            }
        });
        // Mirrors the first slot but clears isFirstCert, so the incoming photo, ratio and checked
        // index go to the second slot.
        secondCerRelativeLayout = this.findViewById(R.id.secondCerRelativeLayout);
        secondCerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Click secondCerRelativeLayout");
                isFirstCert = false;    // 第二个证件标志

                if("combination_certificate".equals(certificateType)){
                    secondChoiceDialogBuilder.setSingleChoiceItems(
                            secondChoiceNames, secondCheckedIndex, new CertificateRatioChoiceListener(CertificateAddActivity.this)).show();
                }else
                    bottomSheetDialog.show();
            }
        });

        // 确认
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs at least one photo. Either slot alone is enough.
                if (firstCertPath == null && secondCertPath == null) {
                    Toast.makeText(CertificateAddActivity.this,
                            R.string.add_picture_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(CertificateAddActivity.this, CertificatePrintActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    // The list holds only filled slots, so with just the second photo the list has
                    // one entry and only the "certificate_aspect_ratio2" extra is set.
                    if (firstCertPath != null) {
                        list.add(firstCertPath);
                        intent.putExtra("certificate_aspect_ratio", firstAspectRatio);
                    }
                    if (secondCertPath != null) {
                        list.add(secondCertPath);
                        intent.putExtra("certificate_aspect_ratio2", secondAspectRatio);
                    }
                    intent.putStringArrayListExtra("certificatePaths", list);
                    intent.putExtra("certificate_type", certificateType);
                    startActivity(intent);
                }
            }
        });

        firstCerImageView = findViewById(R.id.firstCerImageView);
        secondCerImageView = findViewById(R.id.secondCerImageView);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tipTextView = findViewById(R.id.tipTextView);
        TextView firstNameTextView = findViewById(R.id.tv_name1);
        TextView secondNameTextView = findViewById(R.id.tv_name2);
        Intent intent = getIntent();
        certificateType = intent.getStringExtra("certificate_type");
        // Each type fixes the first slot's ratio and the default ratio for the second slot. The
        // titles and labels come from matching string resources. An unknown or missing type leaves
        // both ratios at 0 and the layout texts unchanged.
        if ("common_certificates".equals(certificateType)) {
            // 证件背景
            firstAspectRatio = 1.5851852F;
            aspectRatio = 1.5851852F;
            // 标题栏
            tvTitle.setText(R.string.common_certificates);
            // 名字标签和提示
            firstNameTextView.setText(R.string.common_certificates_names1);
            secondNameTextView.setText(R.string.common_certificates_names2);
        } else if ("household_registration_book".equals(certificateType)) {
            firstAspectRatio = 1.3619047F;
            aspectRatio = 1.3619047F;

            tvTitle.setText(R.string.household_registration_book);

            firstNameTextView.setText(R.string.household_registration_book_name1);
            secondNameTextView.setText(R.string.household_registration_book_name2);
        } else if ("motor_vehicle_certificate".equals(certificateType)) {
            firstAspectRatio = 1.4666667F;
            aspectRatio = 1.4666667F;

            tvTitle.setText(R.string.motor_vehicle_certificate);

            firstNameTextView.setText(R.string.motor_vehicle_certificate_names1);
            secondNameTextView.setText(R.string.motor_vehicle_certificate_names2);
        } else if ("business_license".equals(certificateType)) {
            // Only one page here: aspectRatio stays 0 and the second slot is hidden, so only the
            // first slot can be tapped.
            firstAspectRatio = 0.70714283F;

            tvTitle.setText(R.string.business_license);

            secondCerRelativeLayout.setVisibility(View.GONE);

            tipTextView.setText(R.string.certificate_add_tips2);
            firstNameTextView.setText(R.string.business_license);
            // The first slot and its image are made taller to fill the space of the hidden second
            // slot. For example, a 200px height with an extraHeight of 150px becomes 200 * 2 + 150
            // = 550px. These params are edited before the first layout pass, so the new values are
            // used without being set again.
            ViewGroup.LayoutParams layoutparams = firstCerRelativeLayout.getLayoutParams();
            int extraHeight = RationaleDialogs.dpToPx(this, 50.0F);
            layoutparams.height = layoutparams.height * 2 + extraHeight;
            layoutparams = firstCerImageView.getLayoutParams();
            layoutparams.height = layoutparams.height * 2 + extraHeight;
        } else if ("combination_certificate".equals(certificateType)) {
            firstAspectRatio = 1.5851852F;

            tvTitle.setText(R.string.combination_certificate);

            firstNameTextView.setText(R.string.combination_certificate_name1);
            secondNameTextView.setText(R.string.combination_certificate_name2);

            // The choice-dialog builders and names exist only for this type. The slot click
            // handlers touch them only when the type is "combination_certificate".
            firstChoiceDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            //设置头部标题
            firstChoiceDialogBuilder.setTitle(R.string.combination_certificate_name1);
            firstChoiceNames = getResources().getStringArray(R.array.combination_certificate1_names);

            secondChoiceDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            //设置头部标题
            secondChoiceDialogBuilder.setTitle(R.string.combination_certificate_name2);
            secondChoiceNames = getResources().getStringArray(R.array.combination_certificate2_names);

        }

        // 点击照片控件
        firstCerImageView.setOnClickListener(new CertificateFirstImageListener(this));
        secondCerImageView.setOnClickListener(new CertificateSecondImageClickListener(this));

        // BottomSheetDialog
        bottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_dialog_layout, null);
        bottomSheetDialog.setContentView(view);
        // 为bottomSheetDialog的组件绑定事件
        TextView takePhotoTextview = view.findViewById(R.id.takePhotoTextView);
        takePhotoTextview.setOnClickListener(new CertificateTakePhotoClickListener(this));

        TextView choosePhotoTextView = view.findViewById(R.id.choosePhotoTextView);
        choosePhotoTextView.setOnClickListener(new CertificateChoosePhotoClickListener(this));

        TextView cancelTextview = view.findViewById(R.id.cancelTextView);
        cancelTextview.setOnClickListener(new CertificateCancelListener(this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        // 添加照片成功，修改添加按钮，展示照片
        String certificatePath = intent.getStringExtra("certificate_path");
        ViewGroup.LayoutParams layoutparams;
        if (isFirstCert) {
            layoutparams = firstCerImageView.getLayoutParams();

            // The image view keeps its height and takes its width from the ratio. For example, a
            // 300px height with ratio 1.5851852 gives 475.56, truncated to 475px.
            layoutparams.width = (int) (layoutparams.height * firstAspectRatio);

            firstCertPath = certificatePath;
            firstCerImageView.setImageBitmap(BitmapFactory.decodeFile(certificatePath));
            firstCerImageView.setVisibility(View.VISIBLE);
            // The add placeholder is hidden and the photo shown in its place. Tapping the photo
            // then goes through the image listener instead of the slot's click handler.
            firstCerRelativeLayout.setVisibility(View.GONE);
            // The choice made in the dialog becomes the checked item only once a photo for it has
            // arrived. A cancelled capture leaves the old check in place.
            firstCheckedIndex = firstPendingIndex;
        } else {
            layoutparams = secondCerImageView.getLayoutParams();

            layoutparams.width = (int) (layoutparams.height * aspectRatio);

            secondCertPath = certificatePath;
            secondCerImageView.setImageBitmap(BitmapFactory.decodeFile(certificatePath));
            secondCerImageView.setVisibility(View.VISIBLE);
            secondCerRelativeLayout.setVisibility(View.GONE);
            secondCheckedIndex = secondPendingIndex;
            // Fixes the ratio used for this photo, so later changes to aspectRatio do not change
            // what confirm sends.
            secondAspectRatio =  aspectRatio;
        }
    }

    /**
     * Configure and launch the photo picker.
     */
    public final void launchPrintModule() {
        // Set options
        if (PhotoPickerConfig.instance == null) {
            PhotoPickerConfig.instance = new PhotoPickerConfig();
        }
        // The config is a shared singleton, so every field is reset on each launch. selectedPaths
        // is cleared so an earlier selection does not carry over.
        PhotoPickerConfig options = PhotoPickerConfig.instance;

        options.showCamera = false;
        options.maxCount = 1;
        options.minCount = 1;
        options.selectedPaths = null;
        options.moduleName = "certificate_print_module";
        options.imageType = certificateType;
        // The picker crops to the ratio of the slot being filled: the first slot uses
        // firstAspectRatio and the second uses the current aspectRatio.
        options.aspectRatio = isFirstCert ? firstAspectRatio : aspectRatio;
        options.outputDir = certificateDir;
        options.start(this);
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        FileHelper.deleteRecursively(certificateDir);
    }

    /**
     * 点击返回按钮结束该Activity。
     * @param item MenuItem
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow finishes the screen. The method returns true for every item,
        // so each item counts as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * 处理权限请求结果
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 授权结果。PERMISSION_GRANTED or PERMISSION_DENIED
     */
    @Override
    public final void onRequestPermissionsResult (int requestCode, String [] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any rationale dialog still showing is closed before the result is handled.
        RationaleDialogs.dismissDialog(rationaleDialog);

        // A storage grant opens the gallery picker, and a grant for the other request code handled
        // here opens the custom camera. An empty grantResults (an interrupted request) counts as
        // denied, and only the first result is checked.
        if (requestCode == StoragePermissions.REQUEST_CODE) {
            // 启动图库
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchPrintModule();
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1008) {
            // 打开自定义相机拍照
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoActivity();
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 启动CertificatePhotoActivity
     */
    public final void openPhotoActivity() {
        Intent intent = new Intent(this, CertificatePhotoActivity.class);
        // A File is Serializable, and CertificatePhotoActivity reads this extra back with
        // getSerializableExtra. The front flag there decides whether the saved file is named front
        // or back.
        intent.putExtra("certificate_dir", certificateDir);
        intent.putExtra("certificate_front", isFirstCert);
        intent.putExtra("certificate_type", certificateType);
        intent.putExtra("certificate_aspect_ratio", isFirstCert ? firstAspectRatio : aspectRatio);
        startActivity(intent);
    }

    //-----------------------------------单选框动态装填按钮-----------------------------------
    public AlertDialog.Builder firstChoiceDialogBuilder;
    public String[] firstChoiceNames ;
    //自定义一个变量，用来记录用户选择了第几项操作
    public int firstPendingIndex  = -1;
    //自定义一个变量，用来记录当前选项
    public int firstCheckedIndex = -1;

    public AlertDialog.Builder secondChoiceDialogBuilder;
    public String[] secondChoiceNames ;
    /**
     * Second-slot counterparts of the two fields above: the pending choice becomes the checked
     * index in onNewIntent when a second photo arrives.
     */
    public int secondPendingIndex = -1;
    public int secondCheckedIndex = -1;


}

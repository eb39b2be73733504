/*
 * Runs the app's home screen: builds the printer dashboard, loads the saved printer name and IP
 * into AppConfig, starts a status poller thread and routes each button to the camera, album
 * picker, document picker or another screen. Camera (request 1) and document (request 2) results
 * arrive in onActivityResult, and granted permissions reopen the camera or album. The saved
 * privacy flag gates work: until it is set the agreement dialog shows, print URIs are not handled,
 * and onResume/onPause skip the network helper. A language-change broadcast makes the inner
 * receiver re-read all visible texts through localizedContext, picking the status text from
 * printerState and statusCode.
 */
package com.jalleno.cattleprinter.ui;

import config.AppConfig;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.print.ui.PrinterStatusPoller;
import app.print.ui.PrivacyAcceptListener;
import app.print.ui.PrivacyDeclineListener;
import app.print.ui.PrivacyPolicySpan;
import app.print.ui.UserAgreementSpan;
import app.util.FileHelper;
import locale.LocaleContextWrapper;
import app.util.NetworkConnectManager;
import app.util.RationaleDialogs;
import app.util.SharedPreferencesHelper;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.PersonalCenterActivity;
import com.jalleno.cattleprinter.ui.settings.SettingsActivity;
import com.jalleno.cattleprinter.ui.view.BatteryView;
import com.jalleno.cattleprinter.ui.view.InkView;
import com.jalleno.cattleprinter.ui.view.PrinterStatusView;

import java.io.File;
import java.util.Arrays;

import app.picker.PhotoPickerConfig;
import base.BaseActivity;
import permission.StoragePermissions;
import popup.AgreementDialog;

public class MainActivity extends BaseActivity {
    private final static String TAG = "MainActivity";
    public final static int DEFAULT_VALUE = 0;
    /**
     * Source of every user-visible string. It starts as this activity and is replaced by a wrapped
     * context in the language receiver, so texts fetched later follow the newly chosen language.
     */
    public Context localizedContext;
    /**
     * Printer state as the language receiver reads it. -1 shows offline, 1 shows online (or add
     * paper when statusCode is 0x10), 2 shows printing, and 3 shows an error chosen by statusCode;
     * any other value leaves the status text unchanged.
     */
    public int printerState = -1;
    /**
     * Detail code, read only together with printerState 1 or 3 to pick a status message.
     */
    public int statusCode;
    public TextView connectTipsTextView;
    public Button photoPrintButton, standardPhotoButton, templateButton,
            certificatePrintButton, fileButton, albumButton;
    public PrinterStatusView printerStatusView;
    public TextView printerStatusTextView, remainBatteryTextView;
    public BatteryView batteryView;
    public InkView cyanInkView, magentaInkView, yellowInkView, blackInkView;
    /**
     * Folder and target file of the last camera capture; set in openCamera, saved across
     * recreation and read when request 1 returns.
     */
    public File photoCacheDir, photoFile;
    public final boolean ready = true;
    public int pendingState;
    /**
     * Data URI of the intent that started or last re-delivered this activity; handlePrintUri reads
     * it, so it must be non-null before that call.
     */
    public Uri intentData;
    /**
     * Loaded from the sp_privacy preference in onCreate. While false, onResume and onPause leave
     * the network helper alone and onNewIntent ignores print URIs.
     */
    public boolean privacyAccepted = false;
    /**
     * Cleared by TemplateClickListener on the first template click. It is not saved in the state
     * bundle, so a recreated activity shows the notice again.
     */
    public boolean firstTemplateClick = true;
    public NetworkConnectManager printerConnectionHelper;
    /**
     * True only between onResume and onPause, and only when privacy has been accepted.
     */
    public boolean resumed = false;
    /**
     * Time of the last back press that showed the exit toast; zero means none yet.
     */
    public long lastBackPressTime = 0;
    public LanguageChangeReceiver languageReceiver;
    /** The status poller's thread, interrupted in onDestroy so that the poll ends with the screen. */
    public Thread statusThread;
    /**
     * Rationale dialog shown beside the system permission prompt; onRequestPermissionsResult
     * dismisses it whatever the answer.
     */
    public Dialog permissionDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // The camera app may outlive this instance; the photo's paths come back with its state.
        if (savedInstanceState != null) {
            photoCacheDir = (File) savedInstanceState.getSerializable("photoCacheDir");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        setContentView(R.layout.activity_main);
        // Sizes the top panel to the full screen width with a fixed 360:429 aspect; on a 1080 px
        // wide screen the height is 1080 * 429 / 360 = 1287 px.
        LinearLayout linearLayoutTop = this.findViewById(R.id.ll_top);
        ViewGroup.LayoutParams layoutParams = linearLayoutTop.getLayoutParams();
        Point screenSize = RationaleDialogs.getScreenSize(this);
        layoutParams.width = screenSize.x;
        layoutParams.height = (int)(layoutParams.width * 429.0f / 360);
        linearLayoutTop.setLayoutParams(layoutParams);
        // Lets the layout draw under the status bar and asks for dark status bar icons.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        localizedContext = this;
        // Network helper for the printer; onResume requests and onPause releases it, both only
        // after privacy acceptance.
        printerConnectionHelper = new NetworkConnectManager(this, true);
        languageReceiver = new LanguageChangeReceiver();
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as this instance; on API 26 and up it is registered as not exported.
        IntentFilter languageFilter = new IntentFilter("com.jalleno.cattleprinter.languagechange");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(languageReceiver, languageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(languageReceiver, languageFilter);
        }
        photoPrintButton = this.findViewById(R.id.photoPrintButton);
        standardPhotoButton = this.findViewById(R.id.standardPhotoButton);
        templateButton = this.findViewById(R.id.templateButton);
        connectTipsTextView = this.findViewById(R.id.connectTipsTextView);
        printerStatusView = this.findViewById(R.id.printerStatusView);
        printerStatusTextView = this.findViewById(R.id.printerStatusTextView);
        batteryView = this.findViewById(R.id.batteryView);
        remainBatteryTextView = this.findViewById(R.id.remainBatteryTextView);
        cyanInkView = this.findViewById(R.id.cyanInkView);
        magentaInkView = this.findViewById(R.id.magentaInkView);
        yellowInkView = this.findViewById(R.id.yellowInkView);
        blackInkView = this.findViewById(R.id.blackInkView);
        // Two separate buttons, addImageButton and addPrinterImageButton, both open
        // TypeSelectActivity through the same local variable.
        ImageButton addPrinterImageButton = this.findViewById(R.id.addImageButton);
        addPrinterImageButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, TypeSelectActivity.class);
            startActivity(intent);
        });
        addPrinterImageButton = this.findViewById(R.id.addPrinterImageButton);
        addPrinterImageButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, TypeSelectActivity.class);
            startActivity(intent);
        });
        ImageButton settingsImageButton = this.findViewById(R.id.settingsImageButton);
        settingsImageButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        });
        ImageButton myImageButton = this.findViewById(R.id.myImageButton);
        myImageButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, PersonalCenterActivity.class);
            startActivity(intent);
        });
        fileButton = this.findViewById(R.id.fileButton);
        fileButton.setOnClickListener(v -> {
            // ready is final and true, so each click opens the document picker.
            if (ready) {
                selectFile();
            }
        });
        albumButton = this.findViewById(R.id.albumButton);
        albumButton.setOnClickListener(v -> {
            // Without storage permission the rationale dialog is shown and permission requested;
            // the answer arrives in onRequestPermissionsResult under
            // StoragePermissions.REQUEST_CODE, which opens the album if granted.
            if (!StoragePermissions.hasPermissions(MainActivity.this)) {
                permissionDialog = RationaleDialogs.showRationaleDialog(MainActivity.this, localizedContext.getString(R.string.storage_permission_rationale2));
                StoragePermissions.requestPermissions(MainActivity.this);
            } else {
                openAlbum();
            }
        });
        photoPrintButton.setOnClickListener(v -> {
            // The camera permission uses request code 1008, which onRequestPermissionsResult
            // matches to reopen the camera once granted.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                permissionDialog = RationaleDialogs.showRationaleDialog(MainActivity.this, localizedContext.getString(R.string.camera_permission_rationale));
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},
                        1008);
            }
        });
        certificatePrintButton = this.findViewById(R.id.certificatePrintButton);
        certificatePrintButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, CertificateTypeActivity.class);
            startActivity(intent);
        });
        standardPhotoButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, StandardSizeActivity.class);
            startActivity(intent);
        });
        // The template button goes through TemplateClickListener, which shows an internet notice
        // on the first click.
        templateButton.setOnClickListener(new TemplateClickListener(this));
        // The saved printer name becomes shared AppConfig state and replaces the tips label only
        // when non-empty; otherwise the label keeps its layout text.
        AppConfig.printerName = (String) SharedPreferencesHelper.getValue(this, "sp_printer_name", "");
        Log.d(TAG, "selectedPrinter name = " + AppConfig.printerName);
        if (!TextUtils.isEmpty(AppConfig.printerName)) connectTipsTextView.setText(AppConfig.printerName);
        // The saved printer IP also goes into AppConfig, with a fixed fallback when none is
        // stored.
        AppConfig.printerIp = (String) SharedPreferencesHelper.getValue(this, "sp_printer_ip",
                "192.168.0.0");
        Log.d(TAG, "selectedPrinter ipAddress = " + AppConfig.printerIp);
        statusThread = new Thread(new PrinterStatusPoller(this));
        statusThread.start();
        // The launching intent's URI is kept in intentData and handled at once only if privacy was
        // already accepted.
        intentData = getIntent().getData();
        privacyAccepted = (Boolean) SharedPreferencesHelper.getValue(this, "sp_privacy", Boolean.FALSE);
        // Not yet accepted: the agreement dialog is shown and its decline and accept listeners
        // take over; no print URI is handled here in that case.
        if (!privacyAccepted) {
            AgreementDialog agreementDialog = new AgreementDialog(this, 1); // 隐私协议
            TextView privacyTipsTextView = agreementDialog.findViewById(R.id.tv_privacy_tips);
            TextView exitButton = agreementDialog.findViewById(R.id.btn_exit);
            TextView enterButton = agreementDialog.findViewById(R.id.btn_enter);
            agreementDialog.show();

            String agreementTitle = getResources().getString(R.string.user_agreement);
            String privacyTitle = getResources().getString(R.string.privacy_policy);
            String tipsText = getResources().getString(R.string.privacy_tips);
            // Both titles must occur in the tips text, because indexOf returns -1 otherwise and
            // setSpan rejects a negative start. Each title gets a clickable span and a blue colour
            // span over the same range.
            int agreementIndex = tipsText.indexOf(agreementTitle);
            int privacyIndex = tipsText.indexOf(privacyTitle);
            SpannableString spannable = new SpannableString(tipsText);
            spannable.setSpan(new UserAgreementSpan(this), agreementIndex, agreementIndex + agreementTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new PrivacyPolicySpan(this), privacyIndex, privacyIndex + privacyTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), agreementIndex, agreementIndex + agreementTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), privacyIndex, privacyIndex + privacyTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            privacyTipsTextView.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
            // LinkMovementMethod is what makes the clickable spans react to taps.
            privacyTipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTipsTextView.setText(spannable);

            // The width is changed after show(), to 80% of the screen width; on a 1080 px screen
            // that is 864 px.
            WindowManager.LayoutParams attributes = agreementDialog.getWindow().getAttributes();
            attributes.width = (int)(RationaleDialogs.getScreenSize(this).x * 0.8);
            agreementDialog.getWindow().setAttributes(attributes);
            // 拒绝
            exitButton.setOnClickListener(new PrivacyDeclineListener(this, agreementDialog));
            // 同意
            enterButton.setOnClickListener(new PrivacyAcceptListener(this, agreementDialog));
        } else {
            if (intentData != null) {
                handlePrintUri();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Counterpart of the restore in onCreate; the keys must match the ones read there.
        outState.putSerializable("photoCacheDir", photoCacheDir);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Removes the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(languageReceiver);
        statusThread.interrupt();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        // Replaces intentData. With no URI, a bluetoothName extra opens PrinterAddActivity with
        // that name, and without the extra the label is refreshed from AppConfig.printerName.
        intentData = intent.getData();
        if (intentData == null) {
            String bluetoothName = intent.getStringExtra("bluetoothName");
            if (bluetoothName != null) {
                Intent nameIntent = new Intent(this, PrinterAddActivity.class);
                nameIntent.putExtra("bluetoothName", bluetoothName);
                startActivity(nameIntent);
            } else {
                connectTipsTextView.setText(AppConfig.printerName);
            }
        } else {
            // A URI is handled only once privacy is accepted.
            if (privacyAccepted) {
                handlePrintUri();
            }
        }
    }

    @Override
    public final void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // Releases the network request made in onResume; both sides check the same flag, so each
        // request is paired with a release.
        if (privacyAccepted) {
            resumed = false;
            printerConnectionHelper.release();
        }
    }

    @Override
    public final void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        if (privacyAccepted) {
            // Requests the network, with a null argument, each time the screen comes back to the
            // front.
            printerConnectionHelper.requestNetwork(null);
            resumed = true;
        }
    }

    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/pdf", "text/plain"
        });
        startActivityForResult(intent, 2);
    }

    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Runs only if some app handles the capture intent; otherwise a toast is shown and the
        // photo fields stay as they were.
        if (intent.resolveActivity(MainActivity.this.getPackageManager()) != null) {
            // Prepares a photo_print folder in the external cache with photo.jpg inside it. The
            // camera receives a FileProvider content URI for that file through EXTRA_OUTPUT and
            // writes the image there.
            photoCacheDir = new File(getExternalCacheDir() + File.separator + "photo_print");
            FileHelper.ensureDirectory(photoCacheDir);
            FileHelper.deleteRecursively(photoCacheDir);
            photoFile = new File(photoCacheDir, "photo.jpg");
            Uri picUri = FileProvider.getUriForFile(MainActivity.this,
                    "com.jalleno.cattleprinter.fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Request code 1 is matched in onActivityResult.
            MainActivity.this.startActivityForResult(intent, 1);
        } else {
            Toast.makeText(MainActivity.this, R.string.mis_msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    // Resets the shared picker configuration before opening the album
    public final void openAlbum() {
        // Creates the shared picker config on first use. Every field is then set so that nothing
        // left by another screen carries over: no camera tile, between 1 and 9 images, and no
        // preselection, module, type, crop ratio or output folder.
        if (PhotoPickerConfig.instance == null) {
            PhotoPickerConfig.instance = new PhotoPickerConfig();
        }
        PhotoPickerConfig photoPickerConfig = PhotoPickerConfig.instance;
        photoPickerConfig.showCamera = false;
        photoPickerConfig.maxCount = 9;
        photoPickerConfig.minCount = 1;
        photoPickerConfig.selectedPaths = null;
        photoPickerConfig.moduleName = null;
        photoPickerConfig.imageType = null;
        photoPickerConfig.aspectRatio = 0.0f;
        photoPickerConfig.outputDir = null;
        photoPickerConfig.start(this);
    }

    public MainActivity() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: on success the photo's path and folder go to PhotoPrintActivity, and on
        // cancel or failure any file the camera left behind is deleted.
        if (requestCode == 1) {
            File photo = photoFile;
            if (resultCode == Activity.RESULT_OK) {
                String photoPath = photo.getAbsolutePath();
                Intent intent = new Intent(this, PhotoPrintActivity.class);
                // The folder travels as a Serializable File under picCacheDir and the path as a
                // string under photoPath.
                intent.putExtra("picCacheDir", photoCacheDir);
                intent.putExtra("photoPath", photoPath);
                startActivity(intent);
            } else if (photo != null && photo.exists()) {
                photoFile.delete();
            }
        }
        // Document picker result: the chosen content URI is passed on as the intent data of
        // FilePrintActivity.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Intent intent = new Intent(this, FilePrintActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public final void onBackPressed() {
        // 检查是否满足最小按压时间
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. A press at 10000 ms shows the toast and records the
        // time; a second press at 11500 ms (difference 1500) finishes, while one at 12500 ms
        // (difference 2500) shows the toast again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, localizedContext.getString(R.string.exit_app, "CattlePrinter"), Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The rationale dialog is dismissed for any request code before the answer is checked.
        RationaleDialogs.dismissDialog(permissionDialog);
        // Counts as granted only when no entry differs from PERMISSION_GRANTED, so an empty array
        // also counts as granted.
        boolean permissionGranted = Arrays.stream(grantResults).noneMatch(i -> i != PackageManager.PERMISSION_GRANTED);
        // Each granted request reruns the action that asked for it and a denial shows a toast;
        // other request codes are left alone.
        switch (requestCode) {
            case 1008:
                if (permissionGranted) {
                    openCamera();
                } else {
                    Toast.makeText(this, localizedContext.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            case StoragePermissions.REQUEST_CODE:
                if (permissionGranted) {
                    openAlbum();
                } else {
                    Toast.makeText(this, localizedContext.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public final void handlePrintUri() {
        Intent intent;
        // Chooses the screen by the path's extension, ignoring case. A path ending in IMG.JPG goes
        // to AlbumPrintActivity, and one ending in report.pdf, or any path without one of the four
        // image extensions, goes to FilePrintActivity; the URI itself is forwarded as intent data.
        String path = intentData.getPath();
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") ||
                path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".png")) {
            intent = new Intent(this, AlbumPrintActivity.class);
        } else {
            intent = new Intent(this, FilePrintActivity.class);
        }
        intent.setData(intentData);
        startActivity(intent);
    }

    // Re-applies all visible texts in the newly selected language
    public final class LanguageChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wraps the broadcast's context with the language from the newLanguage extra and
            // stores it, so later string lookups in this activity and its listeners use that
            // language.
            String newLanguage = intent.getStringExtra("newLanguage");
            localizedContext = LocaleContextWrapper.wrap(context, newLanguage);
            // The not-connected text is shown only when no printer name is saved; a saved name
            // stays as it is.
            if (TextUtils.isEmpty(AppConfig.printerName)) {
                connectTipsTextView.setText(localizedContext.getString(R.string.printer_not_connected));
            }
            // The status text is rebuilt from the current printerState and statusCode, so it keeps
            // its meaning but switches language.
            if (printerState == -1) {
                printerStatusTextView.setText(localizedContext.getString(R.string.offline));
            } else if (printerState == 1) {
                if (statusCode == 0x10) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.please_add_paper));
                } else {
                    printerStatusTextView.setText(localizedContext.getString(R.string.online));
                }
            } else if (printerState == 2) {
                printerStatusTextView.setText(localizedContext.getString(R.string.printing));
            } else if (printerState == 3) {
                // In the error state each known statusCode picks its message, and several codes
                // share one: 0x35, 0x36 and 0x37 all show ink_cartridge_color_exhaust, and 0x22 to
                // 0x24 show paper_jam. Any unlisted code shows unknown_error.
                int code = statusCode;
                if (code == 0x10) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.paper_shortage));
                } else if (0x30 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_not_installed));
                } else if (0x31 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_mismatch));
                } else if (0x32 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_exhaust));
                } else if (0x34 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_open));
                } else if (0x35 == code || 0x36 == code || 0x37 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_color_exhaust));
                } else if (0x38 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_black_exhaust));
                } else if (0x20 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.paper_mismatch));
                } else if (0x21 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.paper_feed_fail));
                } else if (0x22 == code || 0x23 == code || 0x24 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.paper_jam));
                } else if (0x33 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.ink_cartridge_error));
                } else if (0x40 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.print_head_recoverable_error));
                } else if (0x50 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.print_data_error));
                } else if (0x60 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.battery_illegal));
                } else if (0x80 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.print_head_communication_fail));
                } else if (0x81 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.print_head_malfunction));
                } else if (0x82 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.motor_return_fail));
                } else if (0x83 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.motor_reach_flash_spray_position_fail));
                } else if (0x84 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.feed_motor_malfunction));
                } else if (0x85 == code) {
                    printerStatusTextView.setText(localizedContext.getString(R.string.carriage_motor_malfunction));
                } else {
                    printerStatusTextView.setText(localizedContext.getString(R.string.unknown_error));
                }
            }
            // Button labels are reset last, whatever the printer state.
            certificatePrintButton.setText(localizedContext.getString(R.string.certificate_print));
            photoPrintButton.setText(localizedContext.getString(R.string.photo_print));
            fileButton.setText(localizedContext.getString(R.string.file_print));
            albumButton.setText(localizedContext.getString(R.string.album_print));
            standardPhotoButton.setText(localizedContext.getString(R.string.standard_photo_print));
            templateButton.setText(localizedContext.getString(R.string.content_template));
        }
    }
}

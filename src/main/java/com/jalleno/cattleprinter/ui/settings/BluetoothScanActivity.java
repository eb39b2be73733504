/*
 * Scans for Bluetooth LE devices, lists those that report a name, and connects to the one the user
 * taps. Startup and the rescan button both either ask the system to enable Bluetooth (request code
 * 1, answered in onActivityResult) or call startScan, which shows a blocking loading dialog and
 * runs ScanThread. ScanThread makes up to three 10-second scans through the shared BleManager,
 * writes the filtered result into devices, then posts DeviceListUpdater to the UI thread to
 * dismiss the dialog and rebuild deviceNames. A tap connects only if a location provider is on,
 * handing the device to BleConnectTask on a new thread.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;
import com.xprint.sdk.PrinterNativeClass;

import base.BaseActivity;
import app.ble.BleManager;
import app.printer.ops.BleConnectTask;
import app.printer.ops.BluetoothNameFaqSpan;
import app.printer.ops.BluetoothNotFoundFaqSpan;
import app.template.NameListAdapter;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanActivity extends BaseActivity {

    /**
     * Shared by the scan and the connect flows; each start overwrites it, and after a scan
     * DeviceListUpdater dismisses whichever dialog it holds at that moment.
     */
    public Dialog progressDialog; // 等待对话框
    public int retryCount;
    public BluetoothAdapter bluetoothAdapter; // 蓝牙适配器
    /**
     * Written by ScanThread on its background thread after every attempt, null when Bluetooth is
     * unsupported or off; read on the UI thread by the item click and by DeviceListUpdater.
     */
    public List<BluetoothDevice> devices; // 扫描到的设备(BLE)
    public NameListAdapter adapter; // 列表适配器
    /**
     * Names shown in the list, rebuilt from devices in the same order, so a row position is also
     * the index into devices.
     */
    public final ArrayList<String> deviceNames = new ArrayList<>(); // 扫描列表

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 连接视图
        setContentView(R.layout.activity_bluetooth_scan);
        // 配置标题
        setSupportActionBar(findViewById(R.id.toolbar));
        // 配置视图
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 列表适配器
        ListView listView = findViewById(R.id.listView);
        adapter = new NameListAdapter(this, deviceNames);
        listView.setAdapter(adapter);

        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check matters because a rescan replaces devices from the background
                // thread before the visible names are rebuilt, so a stale row may point past the
                // end of the new list; such taps are ignored.
                if (devices != null && devices.size() > position) {
                    LocationManager locationManager
                            = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    // Each provider is queried in its own try block so an exception from one
                    // leaves only that flag false; either provider being on is enough to connect.
                    boolean gps = false, network = false;
                    try {
                        gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (gps || network) {
                        BluetoothDevice device = devices.get(position);
                        // Overwrites progressDialog with a non-cancelable connecting dialog; the
                        // activity and device go to BleConnectTask, which runs off the UI thread
                        // on a new Thread.
                        progressDialog = DialogUtils.showLoadingDialog(
                                BluetoothScanActivity.this,
                                getString(R.string.bluetooth_connecting)
                        );
                        progressDialog.setCancelable(false);

                        new Thread(new BleConnectTask(
                                BluetoothScanActivity.this,
                                device
                        )).start();
                    } else {
                        /* 弹窗提示开启“定位服务” */
                        new AlertDialog.Builder(BluetoothScanActivity.this)
                            .setMessage(getString(R.string.location_not_open_tips))
                            .setPositiveButton(
                                getString(R.string.got_it),
                                new DialogInterface.OnClickListener() {
                                    // Opens the system location settings with plain startActivity,
                                    // so no result comes back; the user has to tap the device
                                    // again after enabling location.
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 跳转到手机定位设置页面
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                            )
                            .show().getButton(AlertDialog.BUTTON_POSITIVE)
                                .setAllCaps(false);
                    }
                }
            }
        });

        /* 各个提示信息具体实现 */
        TextView tvBleSelect = findViewById(R.id.tv_ble_select);
        String bleSelectTips = getString(R.string.bluetooth_select_tip);
        String bleName = getString(R.string.tips_view_ble_name);
        // The link range is found by searching the localized tip for the localized link word, so
        // both strings must stay consistent in every translation, since a missing word makes
        // indexOf return -1 and setSpan refuses a negative start.
        int idx = bleSelectTips.indexOf(bleName);
        SpannableString selectTipText = new SpannableString(bleSelectTips);
        selectTipText.setSpan(new BluetoothNameFaqSpan(this), idx, idx + bleName.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Same range as the clickable span, colored blue so the link word stands out.
        selectTipText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), idx, idx + bleName.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the tap flash, and LinkMovementMethod is what routes taps
        // on the text to its clickable spans.
        tvBleSelect.setHighlightColor(Color.TRANSPARENT);
        tvBleSelect.setMovementMethod(LinkMovementMethod.getInstance());
        tvBleSelect.setText(selectTipText);

        TextView tvNoBle = findViewById(R.id.tv_no_ble);
        String noFoundBleDevices = getString(R.string.ble_not_search_tips);
        SpannableString noBleText = new SpannableString(noFoundBleDevices);
        // Here the whole tip is one link, spanning index 0 to the full length.
        noBleText.setSpan(new BluetoothNotFoundFaqSpan(this), 0, noFoundBleDevices.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        noBleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, noFoundBleDevices.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvNoBle.setHighlightColor(Color.TRANSPARENT);
        tvNoBle.setMovementMethod(LinkMovementMethod.getInstance());
        tvNoBle.setText(noBleText);

        /* 设备搜索事件 */
        Button rescanButton = findViewById(R.id.rescanButton);
        // Rescan repeats the startup decision below: request enabling if Bluetooth is off,
        // otherwise scan; with no adapter the button does nothing.
        rescanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else {
                        startScan();
                    }
                }
            }
        });

        /* 获取蓝牙适配器并开始扫描 */
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, in which case no scan
        // starts and the list stays empty.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                startScan();
            }
        }
    }

    // 开始扫描
    public final void startScan() {
        // The dialog is not cancelable, so the user cannot start a second scan or tap rows while a
        // ScanThread is running; DeviceListUpdater dismisses it when all attempts finish.
        progressDialog = DialogUtils.showLoadingDialog(
                BluetoothScanActivity.this,
                getString(R.string.scanning_bluetooth_devices)
        );
        progressDialog.setCancelable(false);

        new Thread(new ScanThread(BluetoothScanActivity.this)).start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the one used by both enable requests; a refusal shows a tip and no
        // scan runs.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startScan();
            } else {
                DialogUtils.showMessage(this, getString(R.string.tip_refuse_open_bluetooth));
            }
        }
    }

    // 点击事件
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 点击“返回”按钮
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前Activity
        }
        return true;
    }

    // 蓝牙扫描线程，未扫描到设备时最多尝试3次
    private final class ScanThread implements Runnable {

        private final BluetoothScanActivity activity;
        private ScanThread(BluetoothScanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // At most three attempts, leaving early on the first attempt that yields a named
            // device; with nothing found the worst case is three 10-second scans, about 30 seconds
            // under the dialog.
            int i = 0;
            while (i < 3) {
                // 确保 PrinterNativeClass 已完成类初始化
                int nativeFlag = PrinterNativeClass.a;

                BleManager bleManager = BleManager.INSTANCE;
                BluetoothManager bluetoothManager;
                boolean supported;
                // Besides checking support, this stores the adapter from BluetoothManager into
                // BleManager.adapter, which the scan below reads.
                if (activity != null
                        && (bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)) != null
                        && (bleManager.adapter = bluetoothManager.getAdapter()) != null) {
                    Log.d("BLEManager", "\u8be5\u8bbe\u5907\u652f\u6301\u84dd\u72594.0");
                    supported = true;
                } else {
                    supported = false;
                }

                ArrayList<BluetoothDevice> list;
                if (supported) {
                    BluetoothAdapter bleAdapter = bleManager.adapter;
                    // With Bluetooth off the attempt yields null immediately without waiting, so
                    // all three attempts finish at once.
                    if (bleAdapter != null && bleAdapter.isEnabled()) {
                        ArrayList<BluetoothDevice> scanned = bleManager.scanDevices;
                        // Clearing the shared result list keeps devices from an earlier attempt or
                        // an earlier scan out of this one.
                        scanned.clear();
                        if (bleManager.adapter == null) {
                            Log.e("BLEManager", "startDiscoveryDevice-->bluetooth4Adapter == null");
                        } else {
                            BluetoothAdapter.LeScanCallback callback = bleManager.scanCallback;
                            if (callback != null) {
                                Log.d("BLEManager", "\u5f00\u59cb\u626b\u63cf\u8bbe\u5907");
                                bleManager.adapter.startLeScan(callback);
                            } else {
                                Log.e("BLEManager", "startDiscoveryDevice-->leScanCallback == null");
                            }
                        }
                        // 扫描 10 秒
                        try {
                            // The scan window is set by this sleep; an interrupt only shortens the
                            // wait, and the scan is still stopped below.
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The LE scan is stopped before the results are filtered.
                        bleManager.stopScan();
                        // 只保留有名称的设备
                        list = new ArrayList<>();
                        for (BluetoothDevice device : scanned) {
                            // Unnamed devices are dropped because the list shows names only; for
                            // example five devices found with two named give a list of two.
                            if (device != null && !TextUtils.isEmpty(device.getName())) {
                                list.add(device);
                            }
                        }
                    } else {
                        list = null;
                    }
                } else {
                    list = null;
                }
                // Assigned after every attempt, so devices may briefly hold null or an empty list
                // between retries.
                activity.devices = list;

                if (list != null && list.size() > 0) {
                    break; // 退出循环
                }
                i++;
            }
            // 更新视图
            activity.runOnUiThread(new DeviceListUpdater(this)); // UI线程渲染
        }

        // 重新渲染列表
        private final class DeviceListUpdater implements Runnable {

            private final ScanThread scanThread;

            private DeviceListUpdater(ScanThread scanThread) {
                this.scanThread = scanThread;
            }

            /**
             * Runs once per ScanThread, after all attempts and whether or not anything was found,
             * so the loading dialog is dismissed in every case.
             */
            @Override
            public void run() {
                // 关闭对话框
                DialogUtils.dismissDialog(scanThread.activity.progressDialog);

                // 重置蓝牙列表
                scanThread.activity.deviceNames.clear();

                // deviceNames was just cleared, so refilling keeps it the same length and order as
                // devices; when devices is null or empty the list is shown empty.
                if(scanThread.activity.devices != null && scanThread.activity.devices.size() > 0){
                    // 列表
                    for (BluetoothDevice d : scanThread.activity.devices) {
                        scanThread.activity.deviceNames.add( d.getName() );
                    }
                }
                // 更新列表
                scanThread.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}

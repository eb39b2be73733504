/*
 * Offers a menu of printer maintenance actions dispatched by row position. Except for firmware
 * upgrade, each tap shows a non-cancelable loading dialog, creates a new NetworkConnectManager and
 * requests a network with a listener built from the activity; the dialog and manager are stored in
 * public fields, where that listener can reach them. Firmware upgrade first asks for confirmation
 * and hands the positive button to FirmwareUpgradeClickListener.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;
import app.printer.ops.FirmwareUpgradeClickListener;
import app.printer.ops.NozzleCleanConfirmListener;
import app.printer.ops.NozzleDeepCleanConfirmListener;
import app.printer.ops.NozzleSplicingTestAction;
import app.printer.ops.NozzleTestAction;
import app.printer.ops.NetworkInfoPrintListener;
import app.printer.ops.PrintDemoConfirmListener;
import app.printer.ops.PrinterInfoPrintListener;
import app.template.IconMenuAdapter;
import app.util.ApiServiceFactory;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

/**
 * 设备维护
 * */
public class DeviceMaintenanceActivity extends BaseActivity {

    /**
     * Replaced on every action tap, so only the dialog of the latest action is held here.
     */
    public Dialog progressDialog;
    /**
     * A fresh manager per tap; the previous one is overwritten.
     */
    public NetworkConnectManager connector;
    public ApiServiceFactory.AuthApi apiService;
    public String currentFirmwareVersion;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 连接视图
        setContentView(R.layout.activity_device_maintenance);
        // 配置标题
        setSupportActionBar(findViewById(R.id.toolbar));
        // 配置视图
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        new AlertDialog.Builder(DeviceMaintenanceActivity.this, AlertDialog.THEME_HOLO_LIGHT);

        getResources().getStringArray(R.array.nozzle_wet_time);

        ListView listView = findViewById(R.id.listView);

        // One empty right-side message per menu row; eight entries, one for each position the
        // click switch handles.
        String[] messages = new String[] {
            "", "", "", "", "", "", "", ""
        };

        // Icons and names come from resource arrays; their order must match the switch positions
        // below, since the click handler dispatches on row position only.
        IconMenuAdapter adapter = new IconMenuAdapter(
            DeviceMaintenanceActivity.this,
            R.layout.item_left_icon_right_arrow,
            getResources().obtainTypedArray(R.array.device_maintenance_icons),
            getResources().getTextArray(R.array.device_maintenance_names),
            messages
        );

        // 设置维护菜单并处理点击
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by row position alone; any position other than 0 to 7 does nothing.
                switch (position) {
                    // 打印测试页
                    case 0:
                        // 设置属性
                        progressDialog = DialogUtils.showLoadingDialog(
                            DeviceMaintenanceActivity.this,
                                getString(R.string.printing_demo_page)
                        );
                        // Non-cancelable so the user cannot leave the wait while the job runs; the
                        // dialog sits in progressDialog, the field the listener can reach through
                        // the activity.
                        progressDialog.setCancelable(false);

                        // Created after the dialog, so the dialog already exists when the request
                        // is issued.
                        connector = new NetworkConnectManager(
                            DeviceMaintenanceActivity.this, true
                        );

                        // The listener receives only the activity and reaches the dialog and
                        // connector through its public fields.
                        connector.requestNetwork(new PrintDemoConfirmListener(
                            DeviceMaintenanceActivity.this
                        ));
                        // 发送请求
                        break;
                    // 打印机信息页
                    case 1:
                        progressDialog = DialogUtils.showLoadingDialog(
                                DeviceMaintenanceActivity.this,
                                getString(R.string.printing_printer_info_page)
                        );
                        progressDialog.setCancelable(false);

                        connector = new NetworkConnectManager(
                                DeviceMaintenanceActivity.this, true
                        );

                        connector.requestNetwork(new PrinterInfoPrintListener(
                                DeviceMaintenanceActivity.this
                        ));
                        break;
                    // 网络信息页
                    case 2:
                        progressDialog = DialogUtils.showLoadingDialog(
                                DeviceMaintenanceActivity.this,
                                getString(R.string.printing_network_info_page)
                        );
                        progressDialog.setCancelable(false);

                               connector = new NetworkConnectManager(
                                DeviceMaintenanceActivity.this, true
                        );

                        connector.requestNetwork(new NetworkInfoPrintListener(
                                DeviceMaintenanceActivity.this
                        ));
                        break;
                    // 喷头清洗
                    case 3:
                        progressDialog = DialogUtils.showLoadingDialog(
                                DeviceMaintenanceActivity.this,
                                getString(R.string.nozzle_cleaning)
                        );
                        progressDialog.setCancelable(false);

                        connector = new NetworkConnectManager(
                                DeviceMaintenanceActivity.this, true
                        );

                        connector.requestNetwork(new NozzleCleanConfirmListener(
                                DeviceMaintenanceActivity.this
                        ));
                        break;
                    // 喷头深度清洗
                    case 4:
                        progressDialog = DialogUtils.showLoadingDialog(
                                DeviceMaintenanceActivity.this,
                                getString(R.string.nozzle_deep_cleaning)
                        );
                        progressDialog.setCancelable(false);

                        connector = new NetworkConnectManager(
                                DeviceMaintenanceActivity.this, true
                        );

                        connector.requestNetwork(new NozzleDeepCleanConfirmListener(
                                DeviceMaintenanceActivity.this
                        ));
                        break;
                    // 喷头测试
                    case 5:
                        progressDialog = DialogUtils.showLoadingDialog(
                                DeviceMaintenanceActivity.this,
                                getString(R.string.nozzle_testing)
                        );
                        progressDialog.setCancelable(false);

                        connector = new NetworkConnectManager(
                                DeviceMaintenanceActivity.this, true
                        );

                        connector.requestNetwork(new NozzleTestAction(
                                DeviceMaintenanceActivity.this
                        ));
                        break;
                    // 固件更新
                    case 6:
                        // Unlike the other rows, nothing is sent until the user confirms; the
                        // positive button runs FirmwareUpgradeClickListener and the negative one,
                        // with a null listener, only dismisses the dialog.
                        AlertDialog dialog = new AlertDialog.Builder(DeviceMaintenanceActivity.this)
                                .setTitle(getString(R.string.confirm_operation))
                                .setMessage(getString(R.string.firmware_version_upgrade))
                                .setPositiveButton(getString(R.string.mis_permission_dialog_ok),
                                        new FirmwareUpgradeClickListener(DeviceMaintenanceActivity.this)
                                )
                                .setNegativeButton(getString(R.string.mis_permission_dialog_cancel), null)
                                .show();

                        // Buttons are fetched after show(), because AlertDialog creates them only
                        // when shown; before that getButton returns null.
                        TextView negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negative.setAllCaps(false);
                        // Both buttons get the same monospace bold style and keep their text case.
                        negative.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

                        TextView positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positive.setAllCaps(false);
                        positive.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

                        break;
                    // 喷头拼接校正
                    case 7:
                        progressDialog = DialogUtils.showLoadingDialog(
                                DeviceMaintenanceActivity.this,
                                getString(R.string.correcting_print_head)
                        );
                        progressDialog.setCancelable(false);

                        connector = new NetworkConnectManager(
                                DeviceMaintenanceActivity.this, true
                        );

                        connector.requestNetwork(new NozzleSplicingTestAction(
                                DeviceMaintenanceActivity.this
                        ));
                        break;
                }
            }
        });
    }

    // 点击事件
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 点击“返回”按钮
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前Activity
            // Both branches return true, so every menu item counts as handled.
            return true; // 消费事件
        }
        return true;
    }

    /**
     * Returns the part of input before its first letter, as judged by Character.isLetter: "12.3a"
     * gives "12.3", "v1.0" gives an empty string, and "123", having no letter, comes back whole.
     */
    public final String extractPrefix(String input) {
        // Null or empty input is returned unchanged.
        if (input == null || input.isEmpty()) return input;

        // 迭代所有字符，找到第一个字母
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // 检查是否是字母
            if (Character.isLetter(c)) {
                return input.substring(0, i);
            }
        }
        return input;
    }
}

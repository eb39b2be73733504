/*
 * Shows ten rows of printer details: seven value rows and three rows that open the consumable,
 * network and Bluetooth screens. onCreate builds the list from resource names and the values
 * array, then opens a non-cancelable loading dialog and requests a network with a
 * MachineInfoTaskListener holding the activity, the dialog and the manager. updateMachineInfo
 * copies a DeviceInfo into value slots 1 to 6 and refreshes the list.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;
import model.DeviceInfo;
import app.printer.ops.MachineInfoTaskListener;
import app.template.InfoListAdapter;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

/**
 * 打印机信息
 * */
public class MachineInfoActivity extends BaseActivity {

    public InfoListAdapter adapter;
    /**
     * One slot per row, aligned with names and layouts; only slots 1 to 6 are written in this
     * class, so the others stay empty.
     */
    public final String[] values = new String[] {
        "", "", "", "", "", "", "", "", "", ""
    };
    /**
     * Forwarded unchanged as extras to the Bluetooth info screen; both start empty.
     */
    public String bleEnabled = "";
    public String bleName = "";

    // 将查询到的机器信息写入列表
    public static void updateMachineInfo(
        MachineInfoActivity activity, DeviceInfo deviceInfo
    ) {
        // Needs activity.adapter to be set, and since it ends in notifyDataSetChanged it belongs
        // on the UI thread.
        activity.values[1] = deviceInfo.productModel;
        activity.values[2] = deviceInfo.serialNumber;
        activity.values[3] = deviceInfo.firmwareVersion;
        activity.values[4] = String.valueOf(deviceInfo.printedTimes);

        // States 0 to 3 map to discharge, charge, low battery and no battery; any other value
        // leaves slot 5 as it was.
        if (deviceInfo.batteryState == 1) {
            activity.values[5] = activity.getString(R.string.charge);
        } else if (deviceInfo.batteryState == 0) {
            activity.values[5] = activity.getString(R.string.discharge);
        } else if (deviceInfo.batteryState == 2) {
            activity.values[5] = activity.getString(R.string.low_battery);
        } else if (deviceInfo.batteryState == 3) {
            activity.values[5] = activity.getString(R.string.no_battery);
        }

        // A percent sign is appended, so a batteryPercent of 85 shows as "85%".
        activity.values[6] = deviceInfo.batteryPercent + "%";
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 连接视图
        setContentView(R.layout.activity_machine_info);
        // 配置标题
        setSupportActionBar(findViewById(R.id.toolbar));
        // 配置视图
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 机器信息
        String[] names = getResources().getStringArray(R.array.machine_info_names);
        // The last three layouts are arrow rows, matching positions 7 to 9 that the click handler
        // opens.
        int[] layouts = new int[]{
                R.layout.item_right_value,
                R.layout.item_right_value,
                R.layout.item_right_value,
                R.layout.item_right_value,
                R.layout.item_right_value,
                R.layout.item_right_value,
                R.layout.item_right_value,
                R.layout.item_right_arrow,
                R.layout.item_right_arrow,
                R.layout.item_right_arrow
        };

        // 配置显示信息
        ListView listView = findViewById(R.id.listView);
        adapter = InfoListAdapter.create(
            this, layouts, names, values, "MachineInfoModule"
        );

        // create can return null; then the list gets no adapter or click handling, but the query
        // below still runs.
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    switch (position) {
                        case 7:
                            intent = new Intent(
                                    MachineInfoActivity.this, ConsumableInfoActivity.class
                            );
                            startActivity(intent);
                            break;
                        case 8:
                            intent = new Intent(
                                    MachineInfoActivity.this, NetworkInfoActivity.class
                            );
                            startActivity(intent);
                            break;
                        case 9:
                            intent = new Intent(
                                    MachineInfoActivity.this, BluetoothInfoActivity.class
                            );

                            // Keys must match the ones BluetoothInfoActivity reads, "bleEnable"
                            // and "bleName".
                            intent.putExtra("bleEnable", bleEnabled); // 传递数据
                            intent.putExtra("bleName", bleName); // 传递数据

                            startActivity(intent);

                            break;
                    }
                }
            });
        }

        // 查询打印机具体信息
        Dialog dialog;
        NetworkConnectManager connectManager;
        MachineInfoTaskListener listener;

        // Shown before the request so the dialog is on screen while the query runs; it goes to the
        // listener together with the manager.
        dialog = DialogUtils.showLoadingDialog(MachineInfoActivity.this, getString(R.string.querying_native_info));
        dialog.setCancelable(false);

        connectManager = new NetworkConnectManager(this, true);

        listener = new MachineInfoTaskListener(
                MachineInfoActivity.this, dialog, connectManager
        );

        // 获取机器信息
        connectManager.requestNetwork(listener);
    }

    // 点击事件
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 点击“返回”按钮
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前Activity
        }
        // Returns true for every item.
        return true;
    }
}

/*
 * Shows a read-only list of two label/value rows, Bluetooth status and Bluetooth name, taken from
 * the string extras of the launching intent and rendered through a PairListAdapter; the Up button
 * closes the screen.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;
import app.template.PairListAdapter;

import java.util.ArrayList;

/**
 * 显示蓝牙基本信息
 * */
public class BluetoothInfoActivity extends BaseActivity {

    /**
     * Rows for the list; cleared before filling, so a re-created activity never shows duplicate
     * rows.
     */
    public final ArrayList<Pair<String, String>> items
            = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 连接视图
        setContentView(R.layout.activity_bluetooth_info);
        // 配置标题
        setSupportActionBar(findViewById(R.id.toolbar));
        // 配置视图
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // 数据传递
        Intent intent = getIntent();
        // Both extras are read by key; when the caller did not put one, getStringExtra yields null
        // and that row's value is null.
        String bleEnable = intent.getStringExtra("bleEnable");
        String bleName = intent.getStringExtra("bleName");

        // 填充列表数据
        items.clear();
        // 启用信息
        items.add(
                new Pair<>(getString(R.string.status), bleEnable)
        );
        // 蓝牙名称
        items.add(
                new Pair<>(getString(R.string.bluetooth_name), bleName)
        );
        ListView listView = findViewById(R.id.listView);

        PairListAdapter adapter = new PairListAdapter(
                this, items
        );
        listView.setAdapter(adapter);
    }

    // 点击事件
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 点击“返回”按钮
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前Activity
        }
        // Returns true for every menu item, not only Up, so no item is passed on for further
        // handling.
        return true;
    }

}

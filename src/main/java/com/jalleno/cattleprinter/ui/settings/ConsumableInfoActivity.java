/*
 * Shows ink type and the four ink status rows in a list, fills them with placeholders, then opens
 * a non-cancelable loading dialog and asks NetworkConnectManager for a network with a
 * ConsumableInfoTaskListener that gets the activity, the dialog and the manager. The rows are
 * built from inkValues by loadInkItems, so a change to inkValues reaches the screen only after
 * loadInkItems rebuilds items and the adapter is notified.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;
import androidx.collection.ArrayMap;
import app.printer.ops.ConsumableInfoTaskListener;
import app.template.PairListAdapter;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import java.util.ArrayList;

/**
 * 耗材信息
 * */
public class ConsumableInfoActivity extends BaseActivity {

    public PairListAdapter adapter;
    public final ArrayList<Pair<String, String>> items
            = new ArrayList<>();
    /**
     * Keyed by the exact strings used in onCreate and loadInkItems, and seeded with empty strings
     * so the rows start blank rather than null; a key spelled differently in one place gives a
     * null value.
     */
    public final ArrayMap<String, String> inkValues
            = new ArrayMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 连接视图
        setContentView(R.layout.activity_consumable_info);
        // 配置标题
        setSupportActionBar(findViewById(R.id.toolbar));
        // 配置视图
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 耗材状态
        inkValues.put("墨水类型", "");
        inkValues.put("青色墨水状态", "");
        inkValues.put("洋红色墨水状态", "");
        inkValues.put("黄色墨水状态", "");
        inkValues.put("黑色墨水状态", "");

        // 加载列表
        loadInkItems();

        // 注册事件
        ListView listView = findViewById(R.id.listView);
        // Created after loadInkItems has filled items, so the first draw already has five rows.
        adapter = new PairListAdapter(this, items);
        listView.setAdapter(adapter);

        Dialog dialog = DialogUtils.showLoadingDialog(
                ConsumableInfoActivity.this,
                getString(R.string.querying_consumable_info)
        );
        dialog.setCancelable(false);

        NetworkConnectManager connectManager = new NetworkConnectManager(this, true);

        ConsumableInfoTaskListener listener = new ConsumableInfoTaskListener(
                this, dialog, connectManager
        );

        connectManager.requestNetwork(listener);
    }

    // 获取墨水卡信息
    public final void loadInkItems() {
        // Clears and re-adds in a fixed order (type, cyan, magenta, yellow, black) so repeated
        // calls never duplicate rows; getOrDefault returns null for a missing key.
        items.clear();
        items.add(new Pair<>(
                getString(R.string.ink_type),
                inkValues.getOrDefault("墨水类型", null)
        ));
        items.add(new Pair<>(
                getString(R.string.cyan_ink_status),
                inkValues.getOrDefault("青色墨水状态", null)
        ));
        items.add(new Pair<>(
                getString(R.string.magenta_ink_status),
                inkValues.getOrDefault("洋红色墨水状态", null)
        ));
        items.add(new Pair<>(
                getString(R.string.yellow_ink_status),
                inkValues.getOrDefault("黄色墨水状态", null)
        ));
        items.add(new Pair<>(
                getString(R.string.black_ink_status),
                inkValues.getOrDefault("黑色墨水状态", null)
        ));
    }

    // 点击事件
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 点击“返回”按钮
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前Activity
        }
        // Returns true for every item, handled or not.
        return true;
    }
}

/*
 * Shows the printer's SAP and STA Wi-Fi settings as a list of label/value pairs. infoMap holds
 * values under fixed keys, and loadItems copies them into infoItems in a fixed display order with
 * localized labels. PairListAdapter is built over infoItems. On create every value starts empty. A
 * network request then starts with a NetworkInfoConfirmListener, which receives the activity, the
 * non-cancelable loading dialog and the manager.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.collection.ArrayMap;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.template.PairListAdapter;
import app.printer.ops.NetworkInfoConfirmListener;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;

import java.util.ArrayList;

/**
 * 网络信息
 */

public class NetworkInfoActivity extends BaseActivity {
    /**
     * Created in onCreate over infoItems, after the first loadItems call.
     */
    public PairListAdapter infoAdapter;
    /**
     * Final, so the list instance given to the adapter is never replaced; loadItems clears and
     * refills this same list.
     */
    public final ArrayList<Pair<String, String>> infoItems = new ArrayList<>();
    /**
     * Raw values keyed by fixed strings; display order comes from loadItems, not from the map.
     */
    public final ArrayMap<String, String> infoMap = new ArrayMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Seeds every key with an empty string, so the first list shows blank values instead of
        // nulls before the query answers.
        infoMap.put("WIFI SAP\u5f00\u5173", "");
        infoMap.put("WIFI SAP\u540d\u79f0", "");
        infoMap.put("WIFI SAP\u5bc6\u7801", "");
        infoMap.put("WIFI SAP IPv4", "");
        infoMap.put("WIFI SAP\u7f51\u5173", "");
        infoMap.put("WIFI SAP\u5b50\u7f51\u63a9\u7801", "");
        infoMap.put("WIFI STA\u5f00\u5173", "");
        infoMap.put("WIFI STA\u8fde\u63a5\u72b6\u6001", "");
        infoMap.put("WIFI STA\u540d\u79f0", "");
        infoMap.put("WIFI STA\u5bc6\u7801", "");
        infoMap.put("WIFI STA IPv4", "");
        infoMap.put("WIFI STA\u7f51\u5173", "");
        infoMap.put("WIFI STA\u5b50\u7f51\u63a9\u7801", "");
        // Runs before the adapter is built, so the list already holds its rows.
        this.loadItems();

        ListView listView = findViewById(R.id.listView);
        infoAdapter = new PairListAdapter(this, infoItems);
        listView.setAdapter(infoAdapter);

        // The dialog cannot be cancelled and is passed to the listener together with the manager.
        Dialog dialog = DialogUtils.showLoadingDialog(this, getString(R.string.querying_network_info));
        dialog.setCancelable(false);
        final NetworkConnectManager manager = new NetworkConnectManager(this, true);
        manager.requestNetwork(new NetworkInfoConfirmListener(this, dialog, manager));
    }

    /**
     * Rebuilds infoItems from infoMap as twelve rows: six SAP rows, then six STA rows.
     * getOrDefault yields null for any key not present in the map. The STA password key seeded in
     * onCreate has no row here.
     */
    public final void loadItems() {
        infoItems.clear();
        infoItems.add(new Pair<>(getString(R.string.wifi_sap_switch),
                infoMap.getOrDefault("WIFI SAP\u5f00\u5173", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sap_name),
                infoMap.getOrDefault("WIFI SAP\u540d\u79f0", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sap_password),
                infoMap.getOrDefault("WIFI SAP\u5bc6\u7801", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sap_ipv4),
                infoMap.getOrDefault("WIFI SAP IPv4", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sap_gateway),
                infoMap.getOrDefault("WIFI SAP\u7f51\u5173", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sap_subnet_mask),
                infoMap.getOrDefault("WIFI SAP\u5b50\u7f51\u63a9\u7801", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sta_switch),
                infoMap.getOrDefault("WIFI STA\u5f00\u5173", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sta_connect_status),
                infoMap.getOrDefault("WIFI STA\u8fde\u63a5\u72b6\u6001", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sta_name),
                infoMap.getOrDefault("WIFI STA\u540d\u79f0", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sta_ipv4),
                infoMap.getOrDefault("WIFI STA IPv4", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sta_gateway),
                infoMap.getOrDefault("WIFI STA\u7f51\u5173", null)));
        infoItems.add(new Pair<>(getString(R.string.wifi_sta_subnet_mask),
                infoMap.getOrDefault("WIFI STA\u5b50\u7f51\u63a9\u7801", null)));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the up arrow has an effect.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return true;
    }
}

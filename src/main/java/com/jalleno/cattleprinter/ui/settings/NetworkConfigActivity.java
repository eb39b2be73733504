/*
 * Collects a Wi-Fi network name and password and hands them to one of two configuration paths,
 * chosen by the "networkSettingsMode" intent extra. The name field suggests names from the last
 * Wi-Fi scan and filters out symbol characters. The confirm menu item stays disabled until the
 * name is non-empty and the password has at least eight characters. On confirm,
 * "DirectConnectConfig" requests a network through NetworkConnectManager with a
 * NetworkConfigListener, while "BluetoothConfig" runs ConfigureNetworkTask on a new thread. Both
 * paths show a non-cancelable loading dialog and store the name in the public ssid field; only the
 * password is passed as an argument.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.ble.BleManager;
import app.printer.ops.ConfigureNetworkTask;
import app.printer.ops.NetworkConfigListener;
import app.printer.ops.QuestionAnswerSpan;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;
import com.xprint.sdk.PrinterNativeClass;

import java.util.ArrayList;
import java.util.List;

public class NetworkConfigActivity extends BaseActivity {
    /**
     * Set only in "BluetoothConfig" mode, from the "bluetoothName" extra; otherwise it stays null.
     */
    public String bluetoothName;
    /**
     * Mode string from the launching intent; any value other than the two known ones makes confirm
     * do nothing.
     */
    public String networkMode;
    public AutoCompleteTextView ssidEdit;
    public EditText passwordEdit;
    /**
     * Refers to the loading dialog from the latest confirm; each confirm replaces the reference.
     */
    public Dialog progressDialog;
    /**
     * Assigned in onCreateOptionsMenu and toggled afterwards by both text watchers.
     */
    public MenuItem confirmMenuItem;
    /**
     * Name read from the field at the last confirm in a known mode.
     */
    public String ssid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView titleView = findViewById(R.id.tv_title);
        TextView tipsView = findViewById(R.id.tipTextView);
        // The comparisons call equals on the literal, so a missing extra (null) simply matches
        // neither mode.
        networkMode = getIntent().getStringExtra("networkSettingsMode");
        if ("BluetoothConfig".equals(networkMode)) {
            tipsView.setText(R.string.network_config_tips2);
            bluetoothName = getIntent().getStringExtra("bluetoothName");
        }

        TextView setFailView = findViewById(R.id.tv_set_fail);
        String tips = getString(R.string.network_set_fail_tips);
        SpannableString setFailText = new SpannableString(tips);
        // Both spans cover the whole tip, so the entire sentence is clickable and blue.
        // LinkMovementMethod lets the click span receive taps, and the transparent highlight hides
        // the pressed color.
        setFailText.setSpan(new QuestionAnswerSpan(this),
                0, tips.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        setFailText.setSpan(blueSpan, 0, tips.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setFailView.setHighlightColor(Color.TRANSPARENT);
        setFailView.setMovementMethod(LinkMovementMethod.getInstance());
        setFailView.setText(setFailText);

        ssidEdit = findViewById(R.id.wifiNameAutoCompleteTextView);
        passwordEdit = findViewById(R.id.wifiPsdEditText);
        // setFilters replaces any filters already on the field, such as a length limit from the
        // layout.
        ssidEdit.setFilters(new InputFilter[]{new EmojiInputFilter()});

        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Both watchers apply the same rule, each reading the other field. For example, name
            // "Home" with a seven-character password keeps confirm disabled; typing an eighth
            // character enables it.
            @Override public void afterTextChanged(Editable s) {
                if (s.length() != 0 && passwordEdit.getText().length() >= 8) {
                    confirmMenuItem.setEnabled(true);
                } else {
                    confirmMenuItem.setEnabled(false);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (ssidEdit.getText().length() != 0 && s.length() >= 8) {
                    confirmMenuItem.setEnabled(true);
                } else {
                    confirmMenuItem.setEnabled(false);
                }
            }
        });

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Uses the cached results of the last scan; no new scan is started here.
        List<ScanResult> currentWifiList = wifiManager.getScanResults();
        List<String> ssidList = new ArrayList<>();
        for (ScanResult result : currentWifiList) {
            // Skips networks with empty names and repeated names, since several access points can
            // share one name; first-seen order is kept.
            if (TextUtils.isEmpty(result.SSID) || ssidList.contains(result.SSID)) continue;
            ssidList.add(result.SSID);
        }
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line, ssidList);
        ssidEdit.setAdapter(autoCompleteAdapter);
    }

    @Override
    public final void onDestroy() {
        Log.d("NetworkConfigActivity", "onDestroy()");
        super.onDestroy();
        // Only Bluetooth mode works over a BLE link, so only then is it disconnected when the
        // screen is destroyed.
        if ("BluetoothConfig".equals(networkMode)) {
            int nativeFlag = PrinterNativeClass.a;
            BleManager.INSTANCE.disconnect();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.confirmItem) {
            if ("DirectConnectConfig".equals(networkMode)) {
                ssid = ssidEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Returning true consumes the click without starting any configuration.
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                    return true;
                }
                progressDialog = DialogUtils.showLoadingDialog(this, getString(R.string.configuring_network));
                // Back and outside taps cannot dismiss the dialog while configuration runs.
                progressDialog.setCancelable(false);
                final NetworkConnectManager connectManager =
                        new NetworkConnectManager(this, true);
                // The listener receives the same manager it is registered with, along with the
                // activity and password.
                connectManager.requestNetwork(new NetworkConfigListener(
                        this, password, connectManager));
            } else if ("BluetoothConfig".equals(networkMode)) {
                ssid = ssidEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                    return true;
                }
                progressDialog = DialogUtils.showLoadingDialog(this, getString(R.string.configuring_network));
                progressDialog.setCancelable(false);
                // Configuration runs off the UI thread; the task gets the activity and the
                // password.
                Thread configThread = new Thread(new ConfigureNetworkTask(this, password));
                configThread.start();
            }
        }
        // Returns true for every item, including unrecognized ones.
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_confirm_menu, menu);
        // Starts disabled; only the text watchers enable it once both fields satisfy the rule.
        confirmMenuItem = menu.findItem(R.id.confirmItem);
        confirmMenuItem.setEnabled(false);

        return true;
    }
}

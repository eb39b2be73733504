/*
 * Lists the network setup modes and routes a tap to the matching screen after checking device
 * prerequisites. Every tap first requires the GPS or the network location provider to be on;
 * otherwise a dialog links to location settings. Row 0 also needs Wi-Fi on and fine location
 * permission, then opens NetworkConfigActivity in "DirectConnectConfig" mode. Row 1 needs the
 * permissions checked by LocationPermissions, then opens BluetoothScanActivity. When a permission
 * is missing, a rationale dialog appears alongside the system request; onRequestPermissionsResult
 * dismisses it and continues to the destination that matches the request code.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.BaseActivity;
import permission.LocationPermissions;
import app.template.NameListAdapter;
import app.util.RationaleDialogs;

import com.jalleno.cattleprinter.R;

public class NetworkSettingsActivity extends BaseActivity {
    /**
     * Rationale dialog for the pending permission request; only the latest one is kept, and
     * onRequestPermissionsResult dismisses it.
     */
    public Dialog permissionDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ListView listView = findViewById(R.id.listView);
        // The click handler maps position 0 to direct Wi-Fi setup and 1 to Bluetooth, so the order
        // of this array must match.
        String[] settingsNames = getResources().getStringArray(R.array.network_settings_mode);
        ListAdapter listAdapter = new NameListAdapter(this, settingsNames);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsProviderEnabled = false;
                boolean isNetworkProviderEnabled = false;
                // Each provider check has its own try, so an exception in one leaves that flag
                // false without skipping the other.
                try {
                    isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Either provider is enough; for example, GPS off with network location on still
                // passes.
                boolean locationEnabled = isGpsProviderEnabled || isNetworkProviderEnabled;
                if (locationEnabled) {
                    // Positions other than 0 and 1 do nothing.
                    switch (position) {
                        case 0: {
                            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            if (manager.isWifiEnabled()) {
                                boolean permissionGranted = ContextCompat.checkSelfPermission(
                                        NetworkSettingsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                                        PackageManager.PERMISSION_GRANTED;
                                if (!permissionGranted) {
                                    // The rationale dialog stays up behind the system prompt until
                                    // the result callback dismisses it.
                                    permissionDialog = RationaleDialogs.showRationaleDialog(NetworkSettingsActivity.this,
                                            getString(R.string.location_permission_rationale3));
                                    // 1005 is the request code for the direct-setup path;
                                    // onRequestPermissionsResult handles it in its own case.
                                    ActivityCompat.requestPermissions(NetworkSettingsActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1005);
                                } else {
                                    Intent intent = new Intent(NetworkSettingsActivity.this,
                                            NetworkConfigActivity.class);
                                    intent.putExtra("networkSettingsMode", "DirectConnectConfig");
                                    startActivity(intent);
                                }
                            } else {
                                // With Wi-Fi off, the button only opens system Wi-Fi settings; the
                                // user must tap the row again afterwards.
                                new AlertDialog.Builder(NetworkSettingsActivity.this)
                                        .setMessage(getString(R.string.wifi_not_open_tips))
                                        .setPositiveButton(getString(R.string.got_it),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        Intent settingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                        startActivity(settingIntent);
                                                    }
                                                }).show().getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                            }
                            break;
                        }

                        case 1: {
                            // Uses LocationPermissions for both the check and the request, so its
                            // REQUEST_CODE is what reaches the result callback.
                            boolean permissionGranted = LocationPermissions.isGranted(
                                    NetworkSettingsActivity.this);
                            if (!permissionGranted) {
                                permissionDialog = RationaleDialogs.showRationaleDialog(NetworkSettingsActivity.this,
                                        getString(R.string.location_permission_rationale));
                                LocationPermissions.request(
                                        NetworkSettingsActivity.this);
                            } else {
                                Intent intent = new Intent(NetworkSettingsActivity.this,
                                        BluetoothScanActivity.class);
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                } else {
                    new AlertDialog.Builder(NetworkSettingsActivity.this)
                            .setMessage(getString(R.string.location_not_open_tips))
                            .setPositiveButton(getString(R.string.got_it),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(settingIntent);
                                        }
                                    }).show().getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The rationale is dismissed whatever the outcome.
        RationaleDialogs.dismissDialog(permissionDialog);
        // The flag is true only if every entry is granted; with an empty array the loop does not
        // run and it stays true.
        boolean permissionsGranted = true;
        for (int result: grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }
        // Each code leads to the same screen its click branch would have opened; unknown codes are
        // ignored.
        switch (requestCode) {
            case LocationPermissions.REQUEST_CODE: {
                if (permissionsGranted) {
                    Intent intent = new Intent(this, BluetoothScanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.permission_denied,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 1005: {
                if (permissionsGranted) {
                    Intent intent = new Intent(this, NetworkConfigActivity.class);
                    intent.putExtra("networkSettingsMode", "DirectConnectConfig");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.permission_denied,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}

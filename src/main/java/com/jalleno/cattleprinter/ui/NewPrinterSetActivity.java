/*
 * Screen that gates the next step of printer setup on location. Tapping the button checks that a
 * location provider is on, then that location permission is held, and only then opens
 * BluetoothScanActivity. If location is off, a dialog sends the user to the system location
 * settings. If permission is missing, a rationale dialog stays up while the request runs;
 * onRequestPermissionsResult closes it and either opens the scan screen or shows a denial toast.
 * The home button closes the screen.
 */
package com.jalleno.cattleprinter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.BluetoothScanActivity;

import base.BaseActivity;
import permission.LocationPermissions;
import app.util.RationaleDialogs;

public class NewPrinterSetActivity extends BaseActivity {
    public static final int IDLE = 0;

    public Dialog permissionDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_printer_set);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is set only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        Button btnNextStep = findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(v -> {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSProviderEnabled = false, isNetworkProviderEnabled = false;
            // Each provider is checked in its own try, so an exception from one lookup leaves that
            // flag false without skipping the other check.
            try {
                isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Either enabled provider is enough to go on.
            if (isGPSProviderEnabled || isNetworkProviderEnabled) {
                if (!LocationPermissions.isGranted(this)) {
                    // The rationale dialog is kept in permissionDialog so the result callback can
                    // dismiss it once the user answers.
                    permissionDialog = RationaleDialogs.showRationaleDialog(this,
                            getString(R.string.location_permission_rationale));
                    LocationPermissions.request(this);
                } else {
                    Intent intent = new Intent(NewPrinterSetActivity.this, BluetoothScanActivity.class);
                    startActivity(intent);
                }
            } else {
                // Location is off, so the Got it button opens the system location settings instead
                // of the scan screen.
                new AlertDialog.Builder(NewPrinterSetActivity.this)
                        .setMessage(getString(R.string.location_not_open_tips))
                        .setPositiveButton(getString(R.string.got_it), (dialog, which) -> {
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i);
                        })
                        .show()
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .setAllCaps(false);
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        // True is returned for every item, handled or not.
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dismissed before the request code check, so the rationale goes away for any permission
        // result.
        RationaleDialogs.dismissDialog(permissionDialog);
        if (requestCode == LocationPermissions.REQUEST_CODE) {
            boolean granted = true;
            // granted stays true unless some entry is denied, so an empty results array also
            // counts as granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                Intent intent = new Intent(NewPrinterSetActivity.this, BluetoothScanActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(NewPrinterSetActivity.this, getString(R.string.permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}

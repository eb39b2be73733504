/*
 * Shows two power settings, a switch and a screen-off delay chosen from a single-choice dialog,
 * and reads and writes them through network requests. On create, a non-cancelable loading dialog
 * appears and PowerSettingsConfirmListener receives the activity and the manager. The confirm menu
 * item repeats this pattern with SetPowerConfirmListener. Each listener receives the activity
 * itself, whose public fields hold the dialog, the adapter, the summaries and the selected index.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.printer.ops.PowerModeClickListener;
import app.printer.ops.PowerSettingsConfirmListener;
import app.printer.ops.SetPowerConfirmListener;
import app.template.InfoListAdapter;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;

public class PowerSettingsActivity extends BaseActivity {
    /**
     * One builder is reused for every tap on row 1; its title and items are set again before each
     * show.
     */
    public AlertDialog.Builder screenOffDialog;
    public String[] screenOffValues;
    /**
     * Defaults to 0, so the dialog pre-checks the first screen-off value unless the field is
     * changed elsewhere.
     */
    public int selectedIndex;
    public InfoListAdapter settingsAdapter;
    /**
     * Summary per row, in the same order as settingLayouts and settingNames: "true" for the switch
     * row and a one-minute label for the delay row.
     */
    public String[] summaries;
    public Dialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        screenOffDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        screenOffValues = getResources().getStringArray(R.array.screen_off_values);
        // Row layouts by position: 0 is a switch, 1 is a value with an arrow.
        int[] settingLayouts = new int[]{ R.layout.item_right_switch , R.layout.item_right_value_arrow };
        String[] settingNames = getResources().getStringArray(R.array.power_settings_names);
        summaries = new String[]{ String.valueOf(true), getString(R.string.minute1) };
        ListView listView = findViewById(R.id.listView);
        settingsAdapter = InfoListAdapter.create(this, settingLayouts, settingNames,
                summaries, "PowerSettingsModule");
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Only row 1 opens a dialog; taps on the switch row do nothing here.
                    case 1: {
                        screenOffDialog.setTitle(R.string.screen_off);
                        screenOffDialog.setSingleChoiceItems(screenOffValues,
                                selectedIndex, new PowerModeClickListener(PowerSettingsActivity.this));
                        screenOffDialog.show();
                    }
                }
            }
        });

        // Back and outside taps cannot dismiss the dialog while the query runs.
        progressDialog = DialogUtils.showLoadingDialog(this, getString(R.string.querying_power_settings));
        progressDialog.setCancelable(false);
        final NetworkConnectManager manager = new NetworkConnectManager(this, true);
        manager.requestNetwork(new PowerSettingsConfirmListener(this, manager));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.confirmItem) {
            // Replaces progressDialog, so the field then refers to this newer dialog.
            progressDialog = DialogUtils.showLoadingDialog(this,
                    getString(R.string.setting_power_parameters));
            progressDialog.setCancelable(false);
            final NetworkConnectManager manager =
                    new NetworkConnectManager(this, true);
            manager.requestNetwork(new SetPowerConfirmListener(this, manager));
        } else if (itemId == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_confirm_menu, menu);
        // No item is disabled here, so confirm is available as soon as the menu appears.
        return true;
    }
}

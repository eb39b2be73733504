/*
 * Builds the system settings screen: a list whose rows come from two parallel resource arrays,
 * icons and names, drawn by IconMenuAdapter. A tap is dispatched on the row position. The first
 * two rows open the network and power settings screens. The third shows a blocking loading dialog
 * and starts a language query through a NetworkConnectManager. The fourth asks for confirmation
 * before starting a factory restore in the same way. Both printer requests assign the shared
 * progressDialog field, and the toolbar's up arrow closes the screen.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import app.printer.ops.FactoryRestoreAction;
import app.printer.ops.LanguageQueryAction;
import app.template.IconMenuAdapter;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;
import base.BaseActivity;

public class SystemSettingsActivity extends BaseActivity {
    /**
     * Set to this in onCreate, so the anonymous listeners below call getString through this field
     * instead of qualifying the outer class.
     */
    public SystemSettingsActivity instance;
    public AlertDialog.Builder alertDialogBuilder;
    public int currentIndex;
    public final String[] languageNames = {"简体中文", "English"};
    public CharSequence[] itemNames;
    /**
     * Holds the most recent loading dialog; each language query or factory restore overwrites it,
     * and both make it non-cancelable, so the back key can't dismiss it while the printer request
     * runs.
     */
    public Dialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_settings);

        // The toolbar replaces the default action bar; showing the up arrow makes taps on it
        // arrive in onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // 将Toolbar设为标题栏
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        instance = this;
        alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        ListView listView = findViewById(R.id.listView);

        // Icons and names come from separate arrays and are matched by index, so both arrays must
        // keep the same order and length as the positions handled in the switch below.
        TypedArray icons = getResources().obtainTypedArray(R.array.system_settings_icons);
        itemNames = getResources().getTextArray(R.array.system_settings_names);

        IconMenuAdapter adapter = new IconMenuAdapter(this, R.layout.item_left_icon_right_arrow, icons, itemNames);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order of system_settings_names: 0 network, 1 power, 2
                // language query, 3 factory restore; a tap on any other position does nothing.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(SystemSettingsActivity.this, NetworkSettingsActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent powerIntent = new Intent(SystemSettingsActivity.this, PowerSettingsActivity.class);
                        startActivity(powerIntent);
                        break;
                    case 2:
                        progressDialog = DialogUtils.showLoadingDialog(SystemSettingsActivity.this, instance.getString(R.string.querying_printer_language));
                        progressDialog.setCancelable(false);
                        // The manager is also passed to the action it runs, so the action holds
                        // the same connection object that started it.
                        NetworkConnectManager languageManager = new NetworkConnectManager(SystemSettingsActivity.this, true);
                        languageManager.requestNetwork(new LanguageQueryAction(SystemSettingsActivity.this, languageManager));
                        break;
                    case 3:
                        // The restore starts only from the positive button; the negative button
                        // has a null listener and just closes the dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(SystemSettingsActivity.this)
                                .setTitle(instance.getString(R.string.restore_factory_settings))
                                .setMessage(instance.getString(R.string.will_clear_all_settings))
                                .setPositiveButton(instance.getString(R.string.mis_permission_dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        progressDialog = DialogUtils.showLoadingDialog(SystemSettingsActivity.this, instance.getString(R.string.restoring_factory_settings));
                                        progressDialog.setCancelable(false);
                                        NetworkConnectManager manager = new NetworkConnectManager(SystemSettingsActivity.this, true);
                                        manager.requestNetwork(new FactoryRestoreAction(SystemSettingsActivity.this, manager));
                                    }
                                }).setNegativeButton(instance.getString(R.string.mis_permission_dialog_cancel), null).show();
                        // The buttons are fetched after show(), because AlertDialog creates them
                        // only when the dialog is shown and getButton returns null before that.
                        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        negativeButton.setAllCaps(false);
                        negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setAllCaps(false);
                        positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                        break;
                }

            }
        });
    }

    /**
     * Returns true for every menu item, so no item falls through to the superclass; only the home
     * (up) item has an effect, and it finishes the activity.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

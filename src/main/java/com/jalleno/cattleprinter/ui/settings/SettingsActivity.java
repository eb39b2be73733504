/*
 * Top-level settings menu: shows a list of icons and labels from two resource arrays and opens a
 * screen chosen by row position. Rows 0, 1 and 2 open SystemSettingsActivity, MachineInfoActivity
 * and DeviceMaintenanceActivity; any other position starts nothing. The up button closes the
 * screen.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.template.IconMenuAdapter;

import com.jalleno.cattleprinter.R;

public class SettingsActivity extends BaseActivity {
    /**
     * Labels loaded from the settings_names text array, kept as CharSequence so styled text
     * survives.
     */
    public CharSequence[] itemNames;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ListView listView = findViewById(R.id.listView);
        // Click handling goes by position, so reordering these arrays changes the label on a row
        // but not the screen it opens.
        TypedArray icons = getResources().obtainTypedArray(R.array.settings_icons);
        itemNames = getResources().getTextArray(R.array.settings_names);
        ListAdapter listAdapter = new IconMenuAdapter(
                this, R.layout.item_left_icon_right_arrow, icons, itemNames);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = SettingsActivity.this;
                // Stays null for positions beyond 2, so the guard below skips the launch.
                Intent intent = null;
                switch (position) {
                    case 0: intent = new Intent(context, SystemSettingsActivity.class);
                        break;

                    case 1: intent = new Intent(context, MachineInfoActivity.class);
                        break;

                    case 2: intent = new Intent(context, DeviceMaintenanceActivity.class);
                        break;
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the up arrow has an effect.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}

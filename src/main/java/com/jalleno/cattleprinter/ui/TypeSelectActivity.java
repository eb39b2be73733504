package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

/**
 * Entry screen with two rows, each opening its own activity. This screen stays on the back stack
 * beneath them.
 */
public class TypeSelectActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_select);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        LinearLayout ll_set_printer = findViewById(R.id.ll_set_printer);
        LinearLayout ll_add_printer = findViewById(R.id.ll_add_printer);
        ll_set_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TypeSelectActivity.this.startActivity(new Intent(TypeSelectActivity.this, NewPrinterSetActivity.class));
            }
        });
        ll_add_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TypeSelectActivity.this.startActivity(new Intent(TypeSelectActivity.this, PrinterAddActivity.class));
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen. All items report handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

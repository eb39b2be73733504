/*
 * A menu screen with two rows: one opens NewPrinterSetActivity and the other PrinterAddActivity.
 * Each opens as a new activity on top of this one, which stays in the back stack, and the
 * toolbar's home button finishes this screen.
 */
package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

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
        // Both rows are looked up by id; a layout missing either id leaves a null, and the
        // setOnClickListener call below throws.
        LinearLayout setPrinterLayout = findViewById(R.id.ll_set_printer);
        LinearLayout addPrinterLayout = findViewById(R.id.ll_add_printer);
        setPrinterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TypeSelectActivity.this.startActivity(new Intent(TypeSelectActivity.this, NewPrinterSetActivity.class));
            }
        });
        addPrinterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TypeSelectActivity.this.startActivity(new Intent(TypeSelectActivity.this, PrinterAddActivity.class));
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item, not only home, so none reaches default handling.
        return true;
    }
}

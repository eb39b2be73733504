/*
 * Shows a list of certificate types and opens CertificateAddActivity with the chosen one. The
 * tapped position is turned into a type string passed as the certificate_type extra; these are the
 * strings CertificatePrintActivity matches when sizing certificates.
 */
package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.template.IconMenuAdapter;
import base.BaseActivity;

import com.jalleno.cattleprinter.R;

public class CertificateTypeActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_type);
        // 初始化视图和句柄
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ListView listView = findViewById(R.id.listView);
        CharSequence[] certificateNames = this.getResources().getTextArray(R.array.certificate_type);
        TypedArray certificateIcons = this.getResources().obtainTypedArray(R.array.certificate_icons);
        listView.setAdapter(new IconMenuAdapter(this, R.layout.item_certificate_type, certificateIcons, certificateNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Stored on the listener, so it carries over between clicks: a position outside 0 to 4
            // reuses the previous click's value, or null before any click.
            public String certificateStr;

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is built from R.array.certificate_type and R.array.certificate_icons,
                // so position i is item i of those arrays. Reordering them requires reordering
                // these cases.
                switch(position) {
                    case 0:
                        this.certificateStr = "common_certificates";
                        break;
                    case 1:
                        this.certificateStr = "household_registration_book";
                        break;
                    case 2:
                        this.certificateStr = "motor_vehicle_certificate";
                        break;
                    case 3:
                        this.certificateStr = "business_license";
                        break;
                    case 4:
                        this.certificateStr = "combination_certificate";
                }

                Intent intent = new Intent(CertificateTypeActivity.this, CertificateAddActivity.class);
                intent.putExtra("certificate_type", this.certificateStr);
                CertificateTypeActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        // Every item is reported as handled; only home does anything, closing the screen.
        return true;
    }
}

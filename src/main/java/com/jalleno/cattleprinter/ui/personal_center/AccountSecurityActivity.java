/*
 * Account security screen that lists the names from the account_security_names array. It passes
 * the "phoneNumber" extra it received on to AccountCancelActivity when the first row is tapped.
 * The up arrow closes the screen.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import app.template.NameListAdapter;

import androidx.appcompat.app.ActionBar;
import base.BaseActivity;

public class AccountSecurityActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        // Captured as final so the click listener can forward it; it may be null and is passed on
        // unchanged.
        final String phoneNumber = intent.getStringExtra("phoneNumber");
        ListView listView = findViewById(R.id.listView);
        String[] accountSettingNames = getResources().getStringArray(R.array.account_security_names);
        ListAdapter adapter = new NameListAdapter(this, accountSettingNames);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the first row opens a screen; taps on any other row are ignored.
                    if (position == 0) {
                        Intent accountCancelIntent = new Intent(AccountSecurityActivity.this, AccountCancelActivity.class);
                        accountCancelIntent.putExtra("phoneNumber", phoneNumber);
                        startActivity(accountCancelIntent);
                    }
            }
        });
    }

    /**
     * Returns true for every menu item, so only the up arrow has an effect and all others are
     * swallowed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}

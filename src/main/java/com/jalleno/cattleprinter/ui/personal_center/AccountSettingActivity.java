/*
 * Account settings screen. It lists the names from account_setting_names and opens
 * AccountSecurityActivity from the first row, forwarding the "phoneNumber" extra. The logout
 * button clears the stored phone number in shared preferences and then opens
 * PersonalCenterActivity. The up arrow closes the screen.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import app.template.NameListAdapter;
import app.util.SharedPreferencesHelper;

import androidx.appcompat.app.ActionBar;
import base.BaseActivity;

public class AccountSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        // May be null if the launching intent had no such extra; it is forwarded as is.
        final String phoneNumber = intent.getStringExtra("phoneNumber");
        ListView listView = findViewById(R.id.listView);
        String[] accountSettingNames = getResources().getStringArray(R.array.account_setting_names);
        ListAdapter adapter = new NameListAdapter(this, accountSettingNames);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only row 0 is wired; other rows do nothing.
                if (position == 0) {
                    Intent accountSecurityIntent = new Intent(AccountSettingActivity.this, AccountSecurityActivity.class);
                    accountSecurityIntent.putExtra("phoneNumber", phoneNumber);
                    startActivity(accountSecurityIntent);
                }
            }
        });

        Button logoutButton = findViewById(R.id.btn_exit_login);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout overwrites the "sp_phone_number" preference with an empty string rather
                // than removing the key, so readers must treat an empty value as logged out.
                SharedPreferencesHelper.putValue(AccountSettingActivity.this, "sp_phone_number", "");
                Intent personalCenterIntent = new Intent(AccountSettingActivity.this, PersonalCenterActivity.class);
                // This activity is not finished here, so it stays on the back stack under the
                // personal center screen.
                startActivity(personalCenterIntent);
            }
        });
    }

    /**
     * Handles the up arrow by finishing; all other items are also reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}

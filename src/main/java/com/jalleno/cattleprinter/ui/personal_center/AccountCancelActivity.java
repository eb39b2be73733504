/*
 * Screen that cancels the signed-in account for the phone number passed in the launching intent. A
 * tap on the cancel button shows a modal loading dialog and opens a network request through
 * NetworkConnectManager. The request's result is handled by AccountCancelListener, which gets the
 * activity, the dialog and the manager. The up arrow closes the screen.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import ui.account.AccountCancelListener;

import androidx.appcompat.app.ActionBar;
import base.BaseActivity;

public class AccountCancelActivity extends BaseActivity {

    /**
     * Read from the "phoneNumber" extra in onCreate; it is null when the intent carries no such
     * extra.
     */
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_account_cancel);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            Intent intent = getIntent();
            phoneNumber = intent.getStringExtra("phoneNumber");
            Button cancelButton = findViewById(R.id.btn_account_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no phone number the tap does nothing: no dialog and no request.
                        if (phoneNumber != null) {
                            Dialog cancelDialog = DialogUtils.showLoadingDialog(AccountCancelActivity.this, getString(R.string.cancelling_account));
                            // Not cancelable, so the user cannot dismiss it with back while the
                            // request is running.
                            cancelDialog.setCancelable(false);
                            NetworkConnectManager connectManager;
                            // The boolean passed to the manager records whether Wi-Fi was
                            // connected at the time of the tap.
                            if (NetworkConnectManager.isWifiConnected(AccountCancelActivity.this)) {
                                connectManager = new NetworkConnectManager(AccountCancelActivity.this, true);
                            } else {
                                connectManager = new NetworkConnectManager(AccountCancelActivity.this, false);
                            }
                            // The dialog and manager are handed to the listener; this activity
                            // keeps no reference to either after the click returns.
                            connectManager.requestNetwork(new AccountCancelListener(AccountCancelActivity.this, cancelDialog, connectManager));
                    }
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow acts, but every item is reported as handled because true is always
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}

package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.view.View;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;

/**
 * Starts a print only when there is at least one page.
 */
public final class StandardPrintClickListener implements View.OnClickListener {
    public final StandardPrintActivity activity;

    public StandardPrintClickListener(StandardPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 没有可打印的页时不处理
        if (this.activity.pageCount > 0) {
            // The dialog cannot be cancelled by the user while connecting.
            final Dialog dialog = DialogUtils.showLoadingDialog(this.activity, this.activity.getString(R.string.printer_connecting));
            dialog.setCancelable(false);

            // Each click creates a new manager and replaces the previous one.
            this.activity.networkManager = new NetworkConnectManager(this.activity, true);
            this.activity.networkManager.requestNetwork(new PrintConnectCallback(this, dialog));
        }
    }
}

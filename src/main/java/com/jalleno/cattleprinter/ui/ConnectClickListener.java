/*
 * Starts a printer connection when the print button is tapped: it shows a non-cancelable
 * connecting dialog, creates a new network manager on the activity, and hands the listener and
 * dialog to a ConnectedHandler for the network callback.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.view.View;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

public final class ConnectClickListener implements View.OnClickListener {
    public final PhotoPrintActivity printActivity;

    public ConnectClickListener(PhotoPrintActivity printActivity) {
        this.printActivity = printActivity;
    }

    @Override
    public final void onClick(View v) {
        // Returns without any dialog while pageCount is zero or less, which holds until onCreate
        // gets a photo path and sets it to 1.
        if (printActivity.pageCount <= 0) return;
        Dialog printerConnectingDialog = DialogUtils.showLoadingDialog(printActivity, printActivity.getString(R.string.printer_connecting));
        printerConnectingDialog.setCancelable(false);

        printActivity.networkManager = new NetworkConnectManager(printActivity, true);
        printActivity.networkManager.requestNetwork(new ConnectedHandler(this, printerConnectingDialog));
    }
}

/*
 * Handles the print button. When the activity has at least one sheet, it shows a connecting dialog
 * that cannot be cancelled, stores a new NetworkConnectManager on the activity and requests a
 * network. ConnectListener then reacts to network changes.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.view.View;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;

public final class PrintButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (activity.pageCount > 0) {
            final Dialog dialog = DialogUtils.showLoadingDialog(activity,
                    activity.getString(R.string.printer_connecting));
            dialog.setCancelable(false);
            activity.networkManager = new NetworkConnectManager(activity, true);
            activity.networkManager.requestNetwork(new ConnectListener(this, dialog));
        }
    }

    public final AlbumPrintActivity activity;

    public PrintButtonListener(AlbumPrintActivity activity) {
        this.activity = activity;
    }
}

package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.view.View;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;

// 打印按钮click事件
public final class FilePrintClickListener implements View.OnClickListener {

    final FilePrintActivity activity;

    public FilePrintClickListener(FilePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // Does nothing when no pages are loaded.
        if (activity.pageCount > 0) {
            final Dialog loadingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.printer_connecting));
            loadingDialog.setCancelable(false);

            // Each click creates a new manager and stores it on the activity, replacing the
            // previous one.
            activity.networkManager = new NetworkConnectManager(activity, true);
            // Printing continues in the listener; the loading dialog is passed along with it.
            activity.networkManager.requestNetwork(new PrinterConnectedListener(this, loadingDialog));
        }
    }
}

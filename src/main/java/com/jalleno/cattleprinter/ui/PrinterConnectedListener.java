/*
 * Network listener that, on each network change, starts a new thread running
 * FilePrintStatusCallback with itself as the argument. Its public fields give that callback the
 * print click listener and the loading dialog.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;

// 连接成功后在子线程中执行打印
public final class PrinterConnectedListener implements NetworkConnectManager.NetworkListener {

    public final FilePrintClickListener printClickListener;
    public final Dialog loadingDialog;

    public PrinterConnectedListener(FilePrintClickListener listener, Dialog dialog) {
        printClickListener = listener;
        loadingDialog = dialog;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new FilePrintStatusCallback(this)).start();
    }
}

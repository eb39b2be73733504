/*
 * Listens for network changes. On each one it starts a new background thread that runs
 * StandardPrintStatusCallback, passing this object, whose public fields carry the click listener
 * and the dialog.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;

public final class PrintConnectCallback implements NetworkConnectManager.NetworkListener {
    public final StandardPrintClickListener clickListener;
    public final Dialog dialog;

    public PrintConnectCallback(StandardPrintClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new StandardPrintStatusCallback(this)).start();
    }
}

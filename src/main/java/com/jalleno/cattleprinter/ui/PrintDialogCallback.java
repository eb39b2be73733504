/*
 * Bridges a network-change event to a status check: each onNetworkChanged call starts a new thread
 * that runs PrintStatusRunnable with this object, whose public listener and dialog fields it can
 * read.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;

public final class PrintDialogCallback implements NetworkConnectManager.NetworkListener {
    public final TemplatePrintButtonListener listener;
    public final Dialog dialog;

    public PrintDialogCallback(TemplatePrintButtonListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new PrintStatusRunnable(this)).start();
    }
}

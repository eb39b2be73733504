/*
 * Network listener that starts a new background thread running PhotoPrintStatusCallback on each
 * network change, giving it the click listener and connecting dialog held here.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;

public final class ConnectedHandler implements NetworkConnectManager.NetworkListener {
    public final Dialog dialog;
    public final ConnectClickListener listener;

    public ConnectedHandler(ConnectClickListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new PhotoPrintStatusCallback(this)).start();
    }
}

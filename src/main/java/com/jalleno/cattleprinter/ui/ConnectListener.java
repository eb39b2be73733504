/*
 * Connects network callbacks to a printer status check: on each network change it starts a
 * PrinterStatusChecker on a new thread and passes this listener, whose public fields expose the
 * loading dialog and PrintButtonListener.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;

public final class ConnectListener implements NetworkConnectManager.NetworkListener {

    public final PrintButtonListener printButtonListener;
    public final Dialog dialog;

    public ConnectListener(PrintButtonListener printButtonListener, Dialog
            dialog) {
        this.printButtonListener = printButtonListener;
        this.dialog = dialog;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new PrinterStatusChecker(this)).start();
    }
}

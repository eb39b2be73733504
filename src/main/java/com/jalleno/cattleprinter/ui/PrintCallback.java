/*
 * Turns a network-change notification into a step of the certificate print flow: each
 * onNetworkChanged call starts a new thread running a CertificatePrintStatusCallback built from
 * this object, which holds the click listener and dialog.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;

public final class PrintCallback implements NetworkConnectManager.NetworkListener {

    public final CertificatePrintClickListener clickListener;

    public final Dialog dialog;

    public PrintCallback(CertificatePrintClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public final void onNetworkChanged() {
        (new Thread(new CertificatePrintStatusCallback(this))).start();
    }
}

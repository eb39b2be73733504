/*
 * Starts a certificate print on a tap. When the activity has sheets, it shows a connecting dialog,
 * creates a NetworkConnectManager and requests a network, passing the dialog to PrintCallback.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.view.View;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

public final class CertificatePrintClickListener implements View.OnClickListener {

    public final CertificatePrintActivity printActivity;

    public CertificatePrintClickListener(CertificatePrintActivity printActivity) {
        this.printActivity = printActivity;
    }

    @Override
    public final void onClick(View view) {
        // With no sheets (pageCount 0), a tap does nothing.
        if (printActivity.pageCount > 0) {
            Dialog dialog = DialogUtils.showLoadingDialog(printActivity, printActivity.getString(R.string.printer_connecting));
            // This overrides the back-cancellable setting from showLoadingDialog.
            dialog.setCancelable(false);
            // Stored on the activity so that PrintActivityBase.onDestroy releases it.
            printActivity.networkManager = new NetworkConnectManager(printActivity, true);
            printActivity.networkManager.requestNetwork(new PrintCallback(this, dialog));
        }
    }
}

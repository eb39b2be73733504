package com.jalleno.cattleprinter.ui;

import android.app.Dialog;
import android.view.View;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.R;

public final class TemplatePrintButtonListener implements View.OnClickListener {
    public final TemplatePrintActivity activity;

    public TemplatePrintButtonListener(TemplatePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing while no document page is loaded.
        if (activity.pageCount > 0) {
            Dialog dialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.printer_connecting));
            dialog.setCancelable(false);
            // Replaces any earlier manager and always passes true, whatever the current Wi-Fi
            // state. The dialog stays non-cancelable through the connect.
            activity.networkManager = new NetworkConnectManager(activity, true);
            activity.networkManager.requestNetwork(new PrintDialogCallback(this, dialog));
        }
    }
}

/*
 * Queries printer status at AppConfig.printerIp on the thread running it, then posts the decision
 * to the standard print activity's UI thread. The dialog is dismissed first, after which the query
 * code, the device code and the color-dependent ink states are checked in that order. A failed
 * check shows a message and releases networkManager. A pass opens showConfirmDialog or goes
 * straight to connectPrinter.
 */
package com.jalleno.cattleprinter.ui;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import model.PrinterResult;
import model.PrinterStatus;
import app.print.model.PrintColor;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

/**
 * Checks printer status before a standard print and decides whether to block, ask or connect.
 * Every path that ends the attempt releases the owner's networkManager. Showing the confirm dialog or
 * calling connectPrinter leaves it held.
 */
public final class StandardPrintStatusCallback implements Runnable {
    /**
     * clickListener.activity supplies the activity, its UI thread and networkManager. dialog is
     * what the query keeps on screen.
     */
    public final PrintConnectCallback connectCallback;

    public StandardPrintStatusCallback(PrintConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void run() {
        // The status is in hand before posting. result is final because the inner Runnable
        // captures it.
        final PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
        this.connectCallback.clickListener.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Dismissing before any branch ensures the dialog never outlives the query,
                // whatever the result.
                DialogUtils.dismissDialog(connectCallback.dialog);
                // Code 0 is the only case with a status object to read. -5 and all other codes are
                // reported below.
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    // Each of these device codes stops the attempt before ink states are read. Any
                    // other value moves on to the ink checks.
                    if (status.deviceCode == 0x10) {
                        DialogUtils.showMessage(connectCallback.clickListener.activity, connectCallback.clickListener.activity.getString(R.string.paper_shortage));
                        connectCallback.clickListener.activity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x30) {
                        DialogUtils.showMessage(connectCallback.clickListener.activity, connectCallback.clickListener.activity.getString(R.string.ink_cartridge_not_installed));
                        connectCallback.clickListener.activity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x82) {
                        DialogUtils.showMessage(connectCallback.clickListener.activity, connectCallback.clickListener.activity.getString(R.string.motor_return_fail));
                        connectCallback.clickListener.activity.networkManager.release();
                        return;
                    }
                    // In every branch an ink value of 2 stops and 1 asks, tested in that order.
                    // Anything else passes. For example, COLOR mode with yellow 1 and magenta 2
                    // shows the exhaust message.
                    int cyanInk = status.cyanState;
                    int magentaInk = status.magentaState;
                    int yellowInk = status.yellowState;
                    int blackInk = status.blackState;
                    StandardPrintActivity thisActivity = connectCallback.clickListener.activity;
                    if (thisActivity.printOptions.printColor == PrintColor.COLOR) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip0));
                            connectCallback.clickListener.activity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                            // Asking keeps networkManager held, since the attempt continues past
                            // the dialog.
                            StandardPrintActivity.showConfirmDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip0));
                        } else {
                            StandardPrintActivity.connectPrinter(thisActivity);
                        }
                    } else if (thisActivity.printOptions.printColor == PrintColor.COLOR_MIXED_BLACK) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip1));
                            connectCallback.clickListener.activity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                            StandardPrintActivity.showConfirmDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip1));
                        } else {
                            StandardPrintActivity.connectPrinter(thisActivity);
                        }
                    } else {
                        // Any printColor outside the two named ones checks black only; cyan at 2
                        // is ignored.
                        if (blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip2));
                            connectCallback.clickListener.activity.networkManager.release();
                        } else if (blackInk == 1) {
                            StandardPrintActivity.showConfirmDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip2));
                        } else {
                            StandardPrintActivity.connectPrinter(thisActivity);
                        }
                    }
                } else if (result.code == -5) {
                    // -5 shows its own query-failure message rather than the connection error.
                    DialogUtils.showMessage(connectCallback.clickListener.activity, connectCallback.clickListener.activity.getString(R.string.query_native_info_fail));
                    connectCallback.clickListener.activity.networkManager.release();
                } else {
                    // All remaining nonzero codes show the connection-failed dialog with its tip,
                    // then release.
                    DialogUtils.showErrorDialog(connectCallback.clickListener.activity, connectCallback.clickListener.activity.getString(R.string.printer_connect_failed), connectCallback.clickListener.activity.getString(R.string.printer_connect_failed_tip));
                    connectCallback.clickListener.activity.networkManager.release();
                }
            }
        });
    }
}

/*
 * Queries printer status at AppConfig.printerIp on the calling thread and posts the outcome to the
 * photo print activity's UI thread. That handler closes the pending dialog, then tests the query
 * code, the device code and the ink states for the selected print color, stopping at the first
 * test that fails. A failure shows a message and releases networkManager. Otherwise the user is
 * asked through showPrintDialog, or startPrintTask runs at once.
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
 * Checks printer status before a photo print and decides whether to block, ask or start the print
 * task. Paths that end the attempt release the owner's networkManager. The low-ink dialog and the
 * print task keep it held.
 */
public final class PhotoPrintStatusCallback implements Runnable {
    /**
     * Leads to the activity via listener.printActivity and holds the dialog shown during the
     * query.
     */
    public final ConnectedHandler connectedHandler;

    public PhotoPrintStatusCallback(ConnectedHandler connectedHandler) {
        this.connectedHandler = connectedHandler;
    }

    @Override
    public final void run() {
        // This query completes before any UI step. The final local lets the posted Runnable read
        // it.
        final PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
        this.connectedHandler.listener.printActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Runs before any branch, so even a failed query clears the dialog.
                DialogUtils.dismissDialog(connectedHandler.dialog);
                // A status exists to inspect only when the code is 0. -5 and other codes are
                // handled as errors further down.
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    // These three device codes end the attempt at once and never reach the ink
                    // reads. Unlisted codes carry on.
                    if (status.deviceCode == 0x10) {
                        DialogUtils.showMessage(connectedHandler.listener.printActivity, connectedHandler.listener.printActivity.getString(R.string.paper_shortage));
                        connectedHandler.listener.printActivity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x30) {
                        DialogUtils.showMessage(connectedHandler.listener.printActivity, connectedHandler.listener.printActivity.getString(R.string.ink_cartridge_not_installed));
                        connectedHandler.listener.printActivity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x82) {
                        DialogUtils.showMessage(connectedHandler.listener.printActivity, connectedHandler.listener.printActivity.getString(R.string.motor_return_fail));
                        connectedHandler.listener.printActivity.networkManager.release();
                        return;
                    }
                    // States compare against 2 before 1 in every color branch. So in COLOR mode,
                    // cyan 2 with black 1 blocks rather than prompting, and a state of 0 or any
                    // value besides 1 and 2 passes.
                    int cyanInk = status.cyanState;
                    int magentaInk = status.magentaState;
                    int yellowInk = status.yellowState;
                    int blackInk = status.blackState;
                    PhotoPrintActivity thisActivity = connectedHandler.listener.printActivity;
                    if (thisActivity.printOptions.printColor == PrintColor.COLOR) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip0));
                            connectedHandler.listener.printActivity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                            // The prompt path leaves networkManager held, since the attempt is
                            // still open.
                            PhotoPrintActivity.showPrintDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip0));
                        } else {
                            PhotoPrintActivity.startPrintTask(thisActivity);
                        }
                    } else if (thisActivity.printOptions.printColor == PrintColor.COLOR_MIXED_BLACK) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip1));
                            connectedHandler.listener.printActivity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                            PhotoPrintActivity.showPrintDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip1));
                        } else {
                            PhotoPrintActivity.startPrintTask(thisActivity);
                        }
                    } else {
                        // For all other printColor values only black is read, so magenta at 2 with
                        // black at 0 prints.
                        if (blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip2));
                            connectedHandler.listener.printActivity.networkManager.release();
                        } else if (blackInk == 1) {
                            PhotoPrintActivity.showPrintDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip2));
                        } else {
                            PhotoPrintActivity.startPrintTask(thisActivity);
                        }
                    }
                } else if (result.code == -5) {
                    // -5 shows the native-info query failure message, separate from the connection
                    // error.
                    DialogUtils.showMessage(connectedHandler.listener.printActivity, connectedHandler.listener.printActivity.getString(R.string.query_native_info_fail));
                    connectedHandler.listener.printActivity.networkManager.release();
                } else {
                    // Every other nonzero code shows the titled connection-failed dialog and
                    // releases.
                    DialogUtils.showErrorDialog(connectedHandler.listener.printActivity, connectedHandler.listener.printActivity.getString(R.string.printer_connect_failed), connectedHandler.listener.printActivity.getString(R.string.printer_connect_failed_tip));
                    connectedHandler.listener.printActivity.networkManager.release();
                }
            }
        });
    }
}

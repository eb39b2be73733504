/*
 * Queries printer status at AppConfig.printerIp on whichever thread runs it, then hands the result
 * to the file print activity's UI thread for all dialog work. The loading dialog closes first, and
 * checks then run in order: query result code, device code, and finally ink states filtered by the
 * selected print color. A failed check shows its message and releases networkManager. A passing
 * check either opens the print dialog or calls startPrinting.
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
 * Checks printer status before a file print and decides whether to block, ask or start. Every path
 * that ends the attempt releases the owner's networkManager. Showing the low-ink dialog or starting
 * the print leaves it held.
 */
public final class FilePrintStatusCallback implements Runnable {
    /**
     * Holds the path to the activity through printClickListener.activity, and loadingDialog, which
     * is shown while the status query is pending.
     */
    public final PrinterConnectedListener connectedListener;

    public FilePrintStatusCallback(PrinterConnectedListener connectedListener) {
        this.connectedListener = connectedListener;
    }

    @Override
    public final void run() {
        // The status comes back before anything is posted. It is final so the inner Runnable can
        // capture it.
        final PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
        // Dialogs, messages and the next print step all touch views, so they run on the activity's
        // UI thread.
        this.connectedListener.printClickListener.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Dismissed ahead of every branch so no outcome leaves the loading dialog on
                // screen.
                DialogUtils.dismissDialog(connectedListener.loadingDialog);
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    // Three device codes stop the attempt and return without looking at ink. Any
                    // other code counts as ready for the ink checks.
                    if (status.deviceCode == 0x10) {
                        DialogUtils.showMessage(connectedListener.printClickListener.activity, connectedListener.printClickListener.activity.getString(R.string.paper_shortage));
                        connectedListener.printClickListener.activity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x30) {
                        DialogUtils.showMessage(connectedListener.printClickListener.activity, connectedListener.printClickListener.activity.getString(R.string.ink_cartridge_not_installed));
                        connectedListener.printClickListener.activity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x82) {
                        DialogUtils.showMessage(connectedListener.printClickListener.activity, connectedListener.printClickListener.activity.getString(R.string.motor_return_fail));
                        connectedListener.printClickListener.activity.networkManager.release();
                        return;
                    }
                    // Ink values: 2 stops the print, 1 asks, anything else is treated as fine.
                    // Order matters: magenta 1 and yellow 2 in COLOR mode gives the exhaust
                    // message because 2 is checked first.
                    int cyanInk = status.cyanState;
                    int magentaInk = status.magentaState;
                    int yellowInk = status.yellowState;
                    int blackInk = status.blackState;
                    FilePrintActivity thisActivity = connectedListener.printClickListener.activity;
                    if (thisActivity.printOptions.printColor == PrintColor.COLOR) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip0));
                            connectedListener.printClickListener.activity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                            // No release here: networkManager stays held for whatever the print
                            // dialog leads to.
                            FilePrintActivity.showPrintDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip0));
                        } else {
                            FilePrintActivity.startPrinting(thisActivity);
                        }
                    } else if (thisActivity.printOptions.printColor == PrintColor.COLOR_MIXED_BLACK) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip1));
                            connectedListener.printClickListener.activity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                            FilePrintActivity.showPrintDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip1));
                        } else {
                            FilePrintActivity.startPrinting(thisActivity);
                        }
                    } else {
                        // Every printColor other than the two above checks black alone; yellow at
                        // 2 does not stop it.
                        if (blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip2));
                            connectedListener.printClickListener.activity.networkManager.release();
                        } else if (blackInk == 1) {
                            FilePrintActivity.showPrintDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip2));
                        } else {
                            FilePrintActivity.startPrinting(thisActivity);
                        }
                    }
                } else if (result.code == -5) {
                    // Code -5 gets its own query-failure message instead of the connection error.
                    DialogUtils.showMessage(connectedListener.printClickListener.activity, connectedListener.printClickListener.activity.getString(R.string.query_native_info_fail));
                    connectedListener.printClickListener.activity.networkManager.release();
                } else {
                    // All other nonzero codes show the connection-failed dialog with its tip, then
                    // release.
                    DialogUtils.showErrorDialog(connectedListener.printClickListener.activity, connectedListener.printClickListener.activity.getString(R.string.printer_connect_failed), connectedListener.printClickListener.activity.getString(R.string.printer_connect_failed_tip));
                    connectedListener.printClickListener.activity.networkManager.release();
                }
            }
        });
    }
}

/*
 * Queries printer status at AppConfig.printerIp on the thread that calls run, then posts the
 * handling to the certificate activity's UI thread. There the progress dialog closes and the
 * result is tested in a fixed order: query code, then device code, then the ink states that matter
 * for the chosen print color. The first failing test shows a message and ends the attempt. A pass
 * either asks through the confirm dialog or starts the printer connection.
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
 * Checks printer status before a certificate print and decides whether to block, ask or start.
 * Every path that ends the attempt releases the owner's networkManager. The paths that show the low-ink
 * dialog or start printing leave it held.
 */
public final class CertificatePrintStatusCallback implements Runnable {
    /**
     * Route to the activity: printCallback.clickListener.printActivity owns networkManager,
     * printOptions and the UI thread, and printCallback.dialog is the progress dialog closed once
     * the query returns.
     */
    public final PrintCallback printCallback;

    public CertificatePrintStatusCallback(PrintCallback printCallback) {
        this.printCallback = printCallback;
    }

    @Override
    public final void run() {
        // The query finishes before any UI work and runs on the caller's thread. result is final
        // so the posted Runnable can read it.
        final PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
        this.printCallback.clickListener.printActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Closing the dialog before branching means it closes on every outcome, failed
                // queries included.
                DialogUtils.dismissDialog(printCallback.dialog);
                // Only code 0 carries a status to inspect. -5 and every other code go straight to
                // an error message.
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    // Device codes 0x10, 0x30 and 0x82 each end the attempt before ink is read.
                    // Any other device code falls through to the ink checks.
                    if (status.deviceCode == 0x10) {
                        DialogUtils.showMessage(printCallback.clickListener.printActivity, printCallback.clickListener.printActivity.getString(R.string.paper_shortage));
                        printCallback.clickListener.printActivity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x30) {
                        DialogUtils.showMessage(printCallback.clickListener.printActivity, printCallback.clickListener.printActivity.getString(R.string.ink_cartridge_not_installed));
                        printCallback.clickListener.printActivity.networkManager.release();
                        return;
                    } else if (status.deviceCode == 0x82) {
                        DialogUtils.showMessage(printCallback.clickListener.printActivity, printCallback.clickListener.printActivity.getString(R.string.motor_return_fail));
                        printCallback.clickListener.printActivity.networkManager.release();
                        return;
                    }
                    // Each ink state is read the same way: 2 blocks, 1 asks, and any other value
                    // passes. The 2 test runs first, so in COLOR mode cyan 1 with black 2 shows
                    // the exhaust message, not the prompt.
                    int cyanInk = status.cyanState;
                    int magentaInk = status.magentaState;
                    int yellowInk = status.yellowState;
                    int blackInk = status.blackState;
                    CertificatePrintActivity thisActivity = printCallback.clickListener.printActivity;
                    if (thisActivity.printOptions.printColor == PrintColor.COLOR) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip0));
                            printCallback.clickListener.printActivity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                            // This path releases nothing, so networkManager stays held while the
                            // user decides.
                            CertificatePrintActivity.showPrintConfirmDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip0));
                        } else {
                            CertificatePrintActivity.startPrinterConnection(thisActivity);
                        }
                    } else if (thisActivity.printOptions.printColor == PrintColor.COLOR_MIXED_BLACK) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip1));
                            printCallback.clickListener.printActivity.networkManager.release();
                        } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                            CertificatePrintActivity.showPrintConfirmDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip1));
                        } else {
                            CertificatePrintActivity.startPrinterConnection(thisActivity);
                        }
                    } else {
                        // Any other printColor looks only at black, so cyan at 2 with black at 0
                        // still starts.
                        if (blackInk == 2) {
                            DialogUtils.showMessage(thisActivity, thisActivity.getString(R.string.ink_exhaust_tip2));
                            printCallback.clickListener.printActivity.networkManager.release();
                        } else if (blackInk == 1) {
                            CertificatePrintActivity.showPrintConfirmDialog(thisActivity, thisActivity.getString(R.string.ink_low_tip2));
                        } else {
                            CertificatePrintActivity.startPrinterConnection(thisActivity);
                        }
                    }
                } else if (result.code == -5) {
                    DialogUtils.showMessage(printCallback.clickListener.printActivity, printCallback.clickListener.printActivity.getString(R.string.query_native_info_fail));
                    printCallback.clickListener.printActivity.networkManager.release();
                } else {
                    // Every remaining nonzero code, positive or negative, gets the titled
                    // connection-failed dialog and a release.
                    DialogUtils.showErrorDialog(printCallback.clickListener.printActivity, printCallback.clickListener.printActivity.getString(R.string.printer_connect_failed), printCallback.clickListener.printActivity.getString(R.string.printer_connect_failed_tip));
                    printCallback.clickListener.printActivity.networkManager.release();
                }
            }
        });
    }
}

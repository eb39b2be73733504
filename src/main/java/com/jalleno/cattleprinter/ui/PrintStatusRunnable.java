package com.jalleno.cattleprinter.ui;

import config.AppConfig;

import com.jalleno.cattleprinter.R;

import model.PrintColor;

import app.printer.query.PrinterQuery;

import printer.PrinterResult;
import printer.PrinterStatus;

import app.util.DialogUtils;

/**
 * Queries the USB printer's status. On the UI thread it then does one of three things: blocks
 * printing with a message, asks for confirmation on low ink, or proceeds to showConnecting.
 */
public final class PrintStatusRunnable implements Runnable {

    public final PrintStatusCallback callback;

    public PrintStatusRunnable(final PrintStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // This query blocks the thread running this Runnable. Only the handling of its result is
        // posted to the UI thread, where dialogs must be touched.
        final PrinterResult result = PrinterQuery.queryStatus(AppConfig.USBPrinter);
        this.callback.parent.printActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The waiting dialog is dismissed first on every path, before any message or
                // confirm is shown.
                DialogUtils.dismiss(callback.dialog);
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    // Error codes are checked before ink levels. Each matched code shows its
                    // message, releases the connector and stops.
                    if (status.errorCode == 16) {
                        DialogUtils.showMessage(callback.parent.printActivity, callback.parent.printActivity.getString(R.string.paper_shortage));
                        callback.parent.printActivity.connector.release();
                        return;
                    }
                    if (status.errorCode == 48) {
                        DialogUtils.showMessage(callback.parent.printActivity, callback.parent.printActivity.getString(R.string.ink_cartridge_not_installed));
                        callback.parent.printActivity.connector.release();
                        return;
                    }
                    if (status.errorCode == 130) {
                        DialogUtils.showMessage(callback.parent.printActivity, callback.parent.printActivity.getString(R.string.motor_return_fail));
                        callback.parent.printActivity.connector.release();
                        return;
                    }

                    // Ink levels: 2 means exhausted, 1 means low
                    int cyanInk = status.cyanInk;
                    int magentaInk = status.magentaInk;
                    int yellowInk = status.yellowInk;
                    int blackInk = status.blackInk;
                    TemplatePrintActivity activity = callback.parent.printActivity;
                    PrintColor printColor = activity.printSettings.color;
                    // Which inks matter depends on the color mode. COLOR checks all four,
                    // COLOR_MIXED_BLACK only cyan, magenta and yellow, and any other mode only
                    // black.
                    if (printColor == PrintColor.COLOR) {
                        // Exhausted is tested before low. A mix of 2 and 1 therefore always gets
                        // the blocking message, never the confirm.
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.ink_exhaust_tip0));
                            callback.parent.printActivity.connector.release();
                            return;
                        }

                        if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                            // Low ink does not release the connector; the confirm dialog decides
                            // whether printing goes on.
                            TemplatePrintActivity.showPrintConfirm(activity, activity.getString(R.string.ink_low_tip0));
                            return;
                        }
                    } else if (printColor == PrintColor.COLOR_MIXED_BLACK) {
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.ink_exhaust_tip1));
                            callback.parent.printActivity.connector.release();
                            return;
                        }

                        if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                            TemplatePrintActivity.showPrintConfirm(activity, activity.getString(R.string.ink_low_tip1));
                            return;
                        }
                    } else {
                        if (blackInk == 2) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.ink_exhaust_tip2));
                            callback.parent.printActivity.connector.release();
                            return;
                        }

                        if (blackInk == 1) {
                            TemplatePrintActivity.showPrintConfirm(activity, activity.getString(R.string.ink_low_tip2));
                            return;
                        }
                    }

                    // Reached only when no error code matched and no ink relevant to the mode is
                    // low or exhausted.
                    TemplatePrintActivity.showConnecting(activity);
                } else if (result.code == -5) {
                    // -5 gets its own message; every other nonzero code is treated as a connection
                    // failure.
                    DialogUtils.showMessage(callback.parent.printActivity, callback.parent.printActivity.getString(R.string.query_native_info_fail));
                    callback.parent.printActivity.connector.release();
                } else {
                    TemplatePrintActivity activity = callback.parent.printActivity;
                    DialogUtils.showErrorDialog(activity,
                    activity.getString(R.string.printer_connect_failed),
                    callback.parent.printActivity.getString(R.string.printer_connect_failed_tip));
                    callback.parent.printActivity.connector.release();
                }
            }
        });
    }

}

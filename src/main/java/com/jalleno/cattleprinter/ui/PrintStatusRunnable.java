/*
 * Checks the printer's status before a template print and turns the result into a UI response. It
 * queries the printer at AppConfig.printerIp on whatever thread executes run(), then posts the
 * result to the activity's UI thread. There it closes the callback's dialog and shows one outcome:
 * an error message, a low-ink confirmation, or the connecting step. Every branch that ends with an
 * error message releases the activity's networkManager. The low-ink and connecting branches leave
 * it held.
 */
package com.jalleno.cattleprinter.ui;

import config.AppConfig;

import com.jalleno.cattleprinter.R;

import app.print.model.PrintColor;

import app.printer.query.PrinterQuery;

import model.PrinterResult;
import model.PrinterStatus;

import app.util.DialogUtils;

public final class PrintStatusRunnable implements Runnable {

    /**
     * Supplies both the dialog to dismiss and, through listener.activity, the
     * TemplatePrintActivity whose thread, strings, print options and network manager are used.
     */
    public final PrintDialogCallback callback;

    public PrintStatusRunnable(final PrintDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // This call runs on the calling thread, not the UI thread; only the result handling below
        // is posted to the UI thread, where Android requires view changes.
        final PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
        this.callback.listener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed first, so any dialog shown below does not sit
                // under it.
                DialogUtils.dismissDialog(callback.dialog);
                // Code 0 is the only branch that reads result.status; the device codes are checked
                // before ink, so a matching device code wins over any ink state.
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    if (status.deviceCode == 16) {
                        DialogUtils.showMessage(callback.listener.activity, callback.listener.activity.getString(R.string.paper_shortage));
                        callback.listener.activity.networkManager.release();
                        return;
                    }
                    if (status.deviceCode == 48) {
                        DialogUtils.showMessage(callback.listener.activity, callback.listener.activity.getString(R.string.ink_cartridge_not_installed));
                        callback.listener.activity.networkManager.release();
                        return;
                    }
                    if (status.deviceCode == 130) {
                        DialogUtils.showMessage(callback.listener.activity, callback.listener.activity.getString(R.string.motor_return_fail));
                        callback.listener.activity.networkManager.release();
                        return;
                    }

                    // Ink levels: 2 means exhausted, 1 means low
                    int cyanInk = status.cyanState;
                    int magentaInk = status.magentaState;
                    int yellowInk = status.yellowState;
                    int blackInk = status.blackState;
                    TemplatePrintActivity activity = callback.listener.activity;
                    // The colour mode decides which cartridges count: COLOR checks all four,
                    // COLOR_MIXED_BLACK checks only cyan, magenta and yellow, and any other mode
                    // checks only black.
                    PrintColor printColor = activity.printOptions.printColor;
                    if (printColor == PrintColor.COLOR) {
                        // Exhausted is tested before low, so with cyan at 1 and black at 2 the
                        // exhausted message is shown and no confirmation is offered.
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.ink_exhaust_tip0));
                            callback.listener.activity.networkManager.release();
                            return;
                        }

                        if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                            // Returns without releasing networkManager, so the connection stays
                            // held while the user decides in the confirm dialog.
                            TemplatePrintActivity.showPrintConfirm(activity, activity.getString(R.string.ink_low_tip0));
                            return;
                        }
                    } else if (printColor == PrintColor.COLOR_MIXED_BLACK) {
                        // Black is not checked in this mode, so a black state of 2 alone falls
                        // through to the connecting step.
                        if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.ink_exhaust_tip1));
                            callback.listener.activity.networkManager.release();
                            return;
                        }

                        if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                            TemplatePrintActivity.showPrintConfirm(activity, activity.getString(R.string.ink_low_tip1));
                            return;
                        }
                    } else {
                        if (blackInk == 2) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.ink_exhaust_tip2));
                            callback.listener.activity.networkManager.release();
                            return;
                        }

                        if (blackInk == 1) {
                            TemplatePrintActivity.showPrintConfirm(activity, activity.getString(R.string.ink_low_tip2));
                            return;
                        }
                    }

                    // Reached only when no device-code or ink branch returned; the network manager
                    // is kept for the connecting step.
                    TemplatePrintActivity.showConnecting(activity);
                } else if (result.code == -5) {
                    DialogUtils.showMessage(callback.listener.activity, callback.listener.activity.getString(R.string.query_native_info_fail));
                    callback.listener.activity.networkManager.release();
                } else {
                    TemplatePrintActivity activity = callback.listener.activity;
                    DialogUtils.showErrorDialog(activity,
                    activity.getString(R.string.printer_connect_failed),
                    callback.listener.activity.getString(R.string.printer_connect_failed_tip));
                    callback.listener.activity.networkManager.release();
                }
            }
        });
    }

}

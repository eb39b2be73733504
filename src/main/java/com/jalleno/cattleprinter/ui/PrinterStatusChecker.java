/*
 * Queries the printer at AppConfig.printerIp on whatever thread calls run, then switches to the UI
 * thread to close the connecting dialog and act on the result. A non-zero result code, or one of
 * three device codes, shows a message and releases the activity's network manager. An ink state of
 * 2 on a cartridge that the chosen color mode uses does the same. A state of 1 instead hands over
 * to showPrintDialog, and any other outcome goes on to showConnectingDialog. Those two dialog
 * paths leave the network manager unreleased.
 */
package com.jalleno.cattleprinter.ui;

import config.AppConfig;
import model.PrinterResult;
import model.PrinterStatus;

import app.print.model.PrintColor;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;

public final class PrinterStatusChecker implements Runnable {
    public final ConnectListener connectListener;

    public PrinterStatusChecker(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public final void run() {
        // Runs on the caller's thread, before any UI work; only the UI-thread runnable below
        // touches views and dialogs.
        PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
        connectListener.printButtonListener.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The dialog is dismissed first, whatever the outcome.
                DialogUtils.dismissDialog(connectListener.dialog);
                if (result.code == 0) {
                    PrinterStatus status = result.status;
                    if (status.deviceCode == 16) {
                        DialogUtils.showMessage(connectListener.printButtonListener.activity, connectListener.printButtonListener.activity.getString(R.string.paper_shortage));
                        connectListener.printButtonListener.activity.networkManager.release();
                    } else if (status.deviceCode == 48) {
                        DialogUtils.showMessage(connectListener.printButtonListener.activity, connectListener.printButtonListener.activity.getString(R.string.ink_cartridge_not_installed));
                        connectListener.printButtonListener.activity.networkManager.release();
                    } else if (status.deviceCode == 130) {
                        DialogUtils.showMessage(connectListener.printButtonListener.activity, connectListener.printButtonListener.activity.getString(R.string.motor_return_fail));
                        connectListener.printButtonListener.activity.networkManager.release();
                    } else {
                        int cyanInk = status.cyanState;
                        int magentaInk = status.magentaState;
                        int yellowInk = status.yellowState;
                        int blackInk = status.blackState;
                        AlbumPrintActivity albumPrintActivity = connectListener.printButtonListener.activity;
                        // The chosen color mode decides which cartridges matter: COLOR checks all
                        // four, COLOR_MIXED_BLACK checks only cyan, magenta and yellow, and any
                        // other mode checks only black.
                        PrintColor printColor = albumPrintActivity.printOptions.printColor;
                        if (printColor == PrintColor.COLOR) {
                            // State 2 is tested on every cartridge before state 1, so with cyan at
                            // 2 and black at 1 the exhaust message wins and the flow stops here.
                            if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2 || blackInk == 2) {
                                DialogUtils.showMessage(albumPrintActivity, albumPrintActivity.getString(R.string.ink_exhaust_tip0));
                                connectListener.printButtonListener.activity.networkManager.release();
                                return;
                            } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1 || blackInk == 1) {
                                // Low ink does not stop the flow: the activity's print dialog
                                // takes over, and the network manager is left unreleased.
                                AlbumPrintActivity.showPrintDialog(albumPrintActivity, albumPrintActivity.getString(R.string.ink_low_tip0));
                                return;
                            }
                        } else if (printColor == PrintColor.COLOR_MIXED_BLACK) {
                            if (cyanInk == 2 || magentaInk == 2 || yellowInk == 2) {
                                DialogUtils.showMessage(albumPrintActivity, albumPrintActivity.getString(R.string.ink_exhaust_tip1));
                                connectListener.printButtonListener.activity.networkManager.release();
                                return;
                            } else if (cyanInk == 1 || magentaInk == 1 || yellowInk == 1) {
                                AlbumPrintActivity.showPrintDialog(albumPrintActivity, albumPrintActivity.getString(R.string.ink_low_tip1));
                                return;
                            }
                        } else if (blackInk == 2) {
                            DialogUtils.showMessage(albumPrintActivity, albumPrintActivity.getString(R.string.ink_exhaust_tip2));
                            connectListener.printButtonListener.activity.networkManager.release();
                            return;
                        } else if (blackInk == 1) {
                            AlbumPrintActivity.showPrintDialog(albumPrintActivity, albumPrintActivity.getString(R.string.ink_low_tip2));
                            return;
                        }
                        // Reached only when no cartridge checked for this mode is at state 1 or 2;
                        // for example, COLOR_MIXED_BLACK with only black at 2 ends up here.
                        AlbumPrintActivity.showConnectingDialog(albumPrintActivity);
                    }
                } else if (result.code == -5) {
                    DialogUtils.showMessage(connectListener.printButtonListener.activity, connectListener.printButtonListener.activity.getString(R.string.query_native_info_fail));
                    connectListener.printButtonListener.activity.networkManager.release();
                } else {
                    AlbumPrintActivity albumPrintActivity = connectListener.printButtonListener.activity;
                    DialogUtils.showErrorDialog(albumPrintActivity, albumPrintActivity.getString(R.string.printer_connect_failed),
                            connectListener.printButtonListener.activity.getString(R.string.printer_connect_failed_tip));
                    connectListener.printButtonListener.activity.networkManager.release();
                }
            }
        });
    }
}

/*
 * Sends one photo print through three native steps, startJob, startPage and printEnd, and turns
 * each code they return into dialog or toast updates on the activity. For startJob and startPage,
 * a result below zero is an error, 1 is a cancel, and any other value goes on to the next step.
 * Only -4 and 0 from printEnd lead to a UI change. The activity supplies the page geometry, modes,
 * options, bitmap, cancel dialog and networkManager; this runnable only reads them.
 */
package app.print.ui;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.StandardPrintActivity;
import com.xprint.sdk.PrinterNativeClass;

import app.printer.client.PrinterClient;
import config.AppConfig;
import app.util.DialogUtils;

/**
 * Runs one print job: start the job, send a single page, then end it. Every UI change is posted
 * with runOnUiThread, so this can run on a worker thread while the native calls block. On every
 * path networkManager is released exactly once.
 */
public final class StandardPrintJobRunnable implements Runnable {
    public final StandardPrintActivity activity;
    /**
     * Progress dialog: it is closed on errors and on success, but stays open on both cancel paths,
     * which close only cancelingDialog.
     */
    public final Dialog dialog;
    /**
     * Gets the sending status once startJob has accepted the job.
     */
    public final TextView statusView;

    public StandardPrintJobRunnable(StandardPrintActivity activity, Dialog dialog, TextView statusView) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        // The page size and copy count come from the activity, and the page count is fixed at 1 to
        // match the single startPage call below.
        int result = PrinterNativeClass.startJob(
                AppConfig.printerIp,
                PrinterClient.PORT,
                activity.jobMode,
                activity.pageWidth,
                activity.pageHeight,
                1, // a single page
                activity.printOptions.printCopy,
                activity.jobOption
        );

        // -2 shows the ip_error message, -3 shows an error dialog with a tip, and -4 shows
        // data_send_failed; any other negative code only closes the dialogs and releases.
        if (result < 0) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    if (result == -2) {
                        DialogUtils.showMessage(activity, activity.getString(R.string.ip_error));
                    } else if (result == -3) {
                        DialogUtils.showErrorDialog(activity, activity.getString(R.string.printer_connect_failed),
                                activity.getString(R.string.printer_connect_failed_tip));
                    } else if (result == -4) {
                        DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                    }
                }
            });
        } else if (result == 1) {
            // A result of 1 ends the job before any page is sent, with a cancel-success toast.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    // data_sending is formatted with 1, the only page of this job.
                    statusView.setText(activity.getString(R.string.data_sending, 1));
                }
            });

            // The bitmap is built here, on the calling thread, at the same width and height that
            // were passed to startJob.
            int pageResult = PrinterNativeClass.startPage(
                    activity.buildPrintBitmap(activity.pageWidth, activity.pageHeight, false),
                    1,
                    activity.pageMode,
                    activity.pageScale,
                    activity.pageLayout,
                    activity.pageOption
            );
            // -1, -4, -5 and -6 show the image, send, format and memory messages; any other
            // negative code only closes the dialogs and releases.
            if (pageResult < 0) {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.dismissDialog(activity.cancelingDialog);
                        activity.networkManager.release();
                        if (pageResult == -1) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.image_error));
                        } else if (pageResult == -4) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                        } else if (pageResult == -5) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.unsupport_image_format));
                        } else if (pageResult == -6) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.out_of_memory));
                        }
                    }
                });
            } else if (pageResult == 1) {
                // A cancel during the page is handled the same way as a cancel at job start.
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        DialogUtils.dismissDialog(activity.cancelingDialog);
                        activity.networkManager.release();
                        Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Release happens here on the worker thread, before any UI work is posted, so
                // networkManager is freed whatever printEnd returns.
                int jobResult = PrinterNativeClass.printEnd();
                activity.networkManager.release();

                if (jobResult == -4) {
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            DialogUtils.dismissDialog(dialog);
                            DialogUtils.dismissDialog(activity.cancelingDialog);
                            DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                        }
                    });
                } else if (jobResult == 0) {
                    // On success only the progress dialog is closed and a success toast is shown.
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            DialogUtils.dismissDialog(dialog);
                            Toast.makeText(activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }
}

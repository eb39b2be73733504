/*
 * Each native call decides the next. startJob, then startPage, then printEnd run only while the
 * previous call returned neither a negative code nor 1. A negative code ends the job with an error
 * message, and 1 ends it as cancelled. Every ending closes both the print dialog and any
 * cancelingDialog that TemplatePrintCancelListener put up.
 */
package app.print.ui;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.TemplatePrintActivity;
import com.xprint.sdk.PrinterNativeClass;

import app.printer.client.PrinterClient;
import config.AppConfig;
import app.util.DialogUtils;

/**
 * Prints the template: starts the job, sends page 0 of the PDF as the single page, then ends it.
 * Runs on a worker thread; every UI change is posted with runOnUiThread. On every path
 * networkManager is released exactly once.
 */
public final class TemplatePrintTask implements Runnable {
    public final TemplatePrintActivity activity;
    public final Dialog dialog;
    public final TextView statusView;

    public TemplatePrintTask(TemplatePrintActivity activity, Dialog dialog, TextView statusView) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        final int result = PrinterNativeClass.startJob(
                AppConfig.printerIp,
                PrinterClient.PORT,
                activity.jobMode,
                activity.pageWidth,
                activity.pageHeight,
                1, // a single page
                activity.printOptions.printCopy,
                activity.jobOption
        );

        // Any result other than a negative one or 1 (for example 0) goes on to send the page.
        if (result < 0) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(dialog);
                    // The user may have cancelled while startJob ran, so the "canceling" dialog is
                    // closed here too.
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    // Only -2, -3 and -4 get a message. Any other negative code, such as -1, just
                    // closes the dialogs and releases the connection.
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
            // A result of 1 is treated as a cancelled job, so no page is rendered or sent.
            postCancelled();
        } else {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    // data_sending is formatted with 1, the number of the only page in this job.
                    statusView.setText(activity.getString(R.string.data_sending, 1));
                }
            });

            // The bitmap is rendered on this worker thread at pageWidth by pageHeight, the same
            // size that was given to startJob.
            final int pageResult = PrinterNativeClass.startPage(
                    activity.renderPageBitmap(activity.pageWidth, activity.pageHeight, false),
                    1,
                    activity.pageMode,
                    activity.pageScale,
                    activity.pageLayout,
                    activity.pageOption
            );
            if (pageResult < 0) {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.dismissDialog(activity.cancelingDialog);
                        activity.networkManager.release();
                        // Messages exist for -1, -4, -5 and -6. Other negative codes close the
                        // dialogs without one.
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
                postCancelled();
            } else {
                // printEnd runs only after startPage succeeded. On the UI thread only 0 counts as
                // success, and any other value, a positive one included, is shown as a failed
                // send.
                final int jobResult = PrinterNativeClass.printEnd();
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.dismissDialog(activity.cancelingDialog);
                        activity.networkManager.release();
                        if (jobResult == 0) {
                            Toast.makeText(activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                        } else {
                            DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared ending for a cancel seen after either startJob or startPage. It closes the dialogs
     * and releases networkManager as the error paths do, then shows the cancel toast.
     */
    private void postCancelled() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                DialogUtils.dismissDialog(dialog);
                DialogUtils.dismissDialog(activity.cancelingDialog);
                activity.networkManager.release();
                Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
            }
        });
    }
}

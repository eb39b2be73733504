/*
 * Drives the native SDK through startJob, startPage and printEnd in that order and turns each
 * integer code into UI feedback. A negative code is an error that closes the dialogs and names the
 * failure, 1 means the user's cancel took effect, and 0 from printEnd is success. The activity
 * supplies the settings, the page bitmap and cancelingDialog, which its cancel listener opens.
 */
package app.print.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.CertificatePrintActivity;
import com.xprint.sdk.PrinterNativeClass;

import app.printer.client.PrinterClient;
import config.AppConfig;
import app.util.DialogUtils;

/**
 * Runs one certificate print job off the UI thread: start the job, send the single certificate
 * page, then end it. Every UI change is posted with runOnUiThread. On every path networkManager is
 * released exactly once.
 */
public final class CertificatePrintTask implements Runnable {
    /**
     * Supplies the job and page settings read on the worker thread, and the dialogs and
     * networkManager touched on the UI thread.
     */
    public final CertificatePrintActivity activity;
    /**
     * Progress dialog of the print; it is closed on errors and on success but left alone on the
     * cancel paths, because cancelling it is what asked the SDK to stop.
     */
    public final Dialog dialog;
    /**
     * Status text, set to the data-sending message once the job has started.
     */
    public final TextView statusView;

    public CertificatePrintTask(CertificatePrintActivity activity, Dialog dialog, TextView statusView) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        // All images share one page, so the job holds a single page printed printCopy times.
        final int result = PrinterNativeClass.startJob(
                AppConfig.printerIp,
                PrinterClient.PORT,
                activity.jobMode,
                activity.pageWidth,
                activity.pageHeight,
                1,
                activity.printOptions.printCopy,
                activity.jobOption
        );

        // After a negative startJob code no job is open, so the method returns without printEnd.
        // -2 is shown as ip_error, -3 as a connection failure and -4 as a send failure, and any
        // other negative code only closes the dialogs.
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
            return;
        }
        if (result == 1) {
            // The job was cancelled before any page was sent.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        // The status is posted before the bitmap is built, so page 1 is shown as sending while
        // rendering and sending run on this thread.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                statusView.setText(activity.getString(R.string.data_sending, 1));
            }
        });

        // createCertificateBitmap returns null when an image cannot be decoded; that is an image
        // error, the same as the SDK's -1.
        Bitmap page = activity.createCertificateBitmap(activity.pageWidth, activity.pageHeight, false);
        // Page number 1 matches the page count of 1 given to startJob.
        final int pageResult = page == null ? -1 : PrinterNativeClass.startPage(
                page,
                1,
                activity.pageMode,
                activity.pageScale,
                activity.pageLayout,
                activity.pageOption
        );
        // Negative page codes end the job the same way as startJob errors; -1 is shown as
        // image_error both for the SDK code and for the null bitmap above.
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
            return;
        }
        // A 1 here is a cancel seen during the page; only cancelingDialog is closed, since the
        // progress dialog was already cancelled.
        if (pageResult == 1) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        // printEnd runs on this thread, and the hold is released whatever it returns.
        final int endResult = PrinterNativeClass.printEnd();
        activity.networkManager.release();
        // The hold is not released again on this path; a -4 closes both dialogs and shows a send
        // failure.
        if (endResult == -4) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                }
            });
        } else if (endResult == 0) {
            // Only an end result of 0 counts as success; any other code that is not -4 leaves the
            // progress dialog up.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(dialog);
                    Toast.makeText(activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

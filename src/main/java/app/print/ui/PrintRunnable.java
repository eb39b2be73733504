/*
 * Sends a photo print to the native SDK with startJob, startPage and printEnd, building the page
 * with PhotoPrintActivity's renderBitmap. A return of 1 from either start call means the user's
 * cancel took effect and goes through postCancelled. Negative codes close the dialogs and name the
 * failure. The printEnd outcome, including the network release, is handed to the UI thread, and
 * only 0 counts as success.
 */
package app.print.ui;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.PhotoPrintActivity;
import com.xprint.sdk.PrinterNativeClass;

import app.printer.client.PrinterClient;
import config.AppConfig;
import app.util.DialogUtils;

/**
 * The photo print job: start the job, send the single page, then end it. Runs on a worker thread;
 * every UI change is posted with runOnUiThread. networkManager is released on every path.
 */
public final class PrintRunnable implements Runnable {
    /**
     * Source of the printer settings read on this thread, and of the dialogs and networkManager
     * used on the UI thread.
     */
    public final PhotoPrintActivity activity;
    /**
     * Progress dialog; the cancel paths leave it alone, since a user cancel comes from cancelling
     * it.
     */
    public final Dialog dialog;
    public final TextView statusView;

    public PrintRunnable(PhotoPrintActivity activity, Dialog dialog, TextView statusView) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        // Page count 1 with printCopy copies, so the one rendered page is printed printCopy times.
        final int result = PrinterNativeClass.startJob(AppConfig.printerIp,
                PrinterClient.PORT,
                activity.jobMode,
                activity.pageWidth,
                activity.pageHeight,
                1, // a single page
                activity.printOptions.printCopy,
                activity.jobOption);
        // A failed start leaves no open job, so the method returns without calling printEnd.
        if (result < 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    // Other negative codes close the dialogs without a message.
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
        // A 1 means the cancel was taken before the page was sent.
        if (result == 1) {
            postCancelled();
            return;
        }

        // The status is posted ahead of rendering, so it shows while renderBitmap and startPage
        // run on this thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(activity.getString(R.string.data_sending, 1));
            }
        });
        // The bitmap is rendered at the job's page size on this worker thread and passed straight
        // to the SDK as page 1.
        final int pageResult = PrinterNativeClass.startPage(
                activity.renderBitmap(activity.pageWidth, activity.pageHeight, false),
                1,
                activity.pageMode,
                activity.pageScale,
                activity.pageLayout,
                activity.pageOption);
        // Going by the messages, -1 is an image error, -4 a send failure, -5 an unsupported format
        // and -6 out of memory; other negative codes close the dialogs silently.
        if (pageResult < 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
        // A cancel seen during the page send ends the job the same way as one seen at start.
        if (pageResult == 1) {
            postCancelled();
            return;
        }

        // printEnd runs on this thread, but the release waits for the posted runnable, so the hold
        // lasts until the UI thread runs it.
        final int endResult = PrinterNativeClass.printEnd();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.networkManager.release();
                // Any other end result leaves the dialog as it is.
                if (endResult == -4) {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                } else if (endResult == 0) {
                    DialogUtils.dismissDialog(dialog);
                    Toast.makeText(activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The job was cancelled: only the "canceling" dialog is left to close.
     */
    private void postCancelled() {
        // Shared by both cancel points, so the release and the toast are the same whichever start
        // call returned 1.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(activity.cancelingDialog);
                activity.networkManager.release();
                Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
            }
        });
    }
}

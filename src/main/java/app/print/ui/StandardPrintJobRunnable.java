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
    public final Dialog dialog;
    public final TextView statusView;

    public StandardPrintJobRunnable(StandardPrintActivity activity, Dialog dialog, TextView statusView) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        StandardPrintActivity activity = this.activity;
        // A negative result is a failure, 1 is shown as a cancel, and any other value goes on to
        // send the page.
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

        if (result < 0) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.dismissDialog(StandardPrintJobRunnable.this.dialog);
                    StandardPrintActivity activityA = StandardPrintJobRunnable.this.activity;
                    DialogUtils.dismissDialog(activityA.cancelingDialog);
                    StandardPrintJobRunnable.this.activity.networkManager.release();
                    // Only -2, -3 and -4 get a message; other negative codes close the dialogs and
                    // free the lock silently.
                    int error = result;
                    if (error == -2) {
                        StandardPrintActivity activityB = StandardPrintJobRunnable.this.activity;
                        DialogUtils.showMessage(activityB, activityB.getString(R.string.ip_error));
                    } else if (error == -3) {
                        StandardPrintActivity activityC = StandardPrintJobRunnable.this.activity;
                        DialogUtils.showErrorDialog(activityC, activityC.getString(R.string.printer_connect_failed),
                                activityC.getString(R.string.printer_connect_failed_tip));
                    } else if (error == -4) {
                        StandardPrintActivity activityD = StandardPrintJobRunnable.this.activity;
                        DialogUtils.showMessage(activityD, activityD.getString(R.string.data_send_failed));
                    }
                }
            });
        } else if (result == 1) {
            // The job was cancelled. Only the progress dialog is dismissed here.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    StandardPrintActivity activityA = StandardPrintJobRunnable.this.activity;
                    DialogUtils.dismissDialog(activityA.cancelingDialog);
                    StandardPrintJobRunnable.this.activity.networkManager.release();
                    Toast.makeText(StandardPrintJobRunnable.this.activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Show the sending status for page 1 before the page is built and sent.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    TextView textView = StandardPrintJobRunnable.this.statusView;
                    StandardPrintActivity activityA = StandardPrintJobRunnable.this.activity;
                    textView.setText(activityA.getString(R.string.data_sending, Integer.valueOf(1)));
                }
            });

            int pageResult = PrinterNativeClass.startPage(
                    activity.buildPrintBitmap(activity.pageWidth, activity.pageHeight, false),
                    1,
                    activity.pageMode,
                    activity.pageScale,
                    activity.pageLayout,
                    activity.pageOption
            );
            if (pageResult < 0) {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        DialogUtils.dismissDialog(StandardPrintJobRunnable.this.dialog);
                        StandardPrintActivity activityA = StandardPrintJobRunnable.this.activity;
                        DialogUtils.dismissDialog(activityA.cancelingDialog);
                        StandardPrintJobRunnable.this.activity.networkManager.release();
                        // Only -1, -4, -5 and -6 get a message; other negative codes just close
                        // the dialogs and free the lock.
                        int error = pageResult;
                        if (error == -1) {
                            StandardPrintActivity activityB = StandardPrintJobRunnable.this.activity;
                            DialogUtils.showMessage(activityB, activityB.getString(R.string.image_error));
                        } else if (error == -4) {
                            StandardPrintActivity activityC = StandardPrintJobRunnable.this.activity;
                            DialogUtils.showMessage(activityC, activityC.getString(R.string.data_send_failed));
                        } else if (error == -5) {
                            StandardPrintActivity activityD = StandardPrintJobRunnable.this.activity;
                            DialogUtils.showMessage(activityD, activityD.getString(R.string.unsupport_image_format));
                        } else if (error == -6) {
                            StandardPrintActivity activityE = StandardPrintJobRunnable.this.activity;
                            DialogUtils.showMessage(activityE, activityE.getString(R.string.out_of_memory));
                        }
                    }
                });
            } else if (pageResult == 1) {
                // A page result of 1 is handled like the job-level cancel.
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        StandardPrintActivity activityA = StandardPrintJobRunnable.this.activity;
                        DialogUtils.dismissDialog(activityA.cancelingDialog);
                        StandardPrintJobRunnable.this.activity.networkManager.release();
                        Toast.makeText(StandardPrintJobRunnable.this.activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // printEnd runs on this thread. The lock is freed here, not in a posted task, so
                // it is released whatever printEnd returns.
                int jobResult = PrinterNativeClass.printEnd();
                activity.networkManager.release();

                // Only -4 and 0 post anything; any other end result leaves the dialogs as they
                // are.
                if (jobResult == -4) {
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            DialogUtils.dismissDialog(StandardPrintJobRunnable.this.dialog);
                            StandardPrintActivity activityA = StandardPrintJobRunnable.this.activity;
                            DialogUtils.dismissDialog(activityA.cancelingDialog);
                            StandardPrintActivity activityB = StandardPrintJobRunnable.this.activity;
                            DialogUtils.showMessage(activityB, activityB.getString(R.string.data_send_failed));
                        }
                    });
                } else if (jobResult == 0) {
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            DialogUtils.dismissDialog(StandardPrintJobRunnable.this.dialog);
                            Toast.makeText(StandardPrintJobRunnable.this.activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }
}

/*
 * Sends the album print job to the printer through the native library: start the job, push each
 * page bitmap, then end the job, all on the thread that runs this. UI work such as status text,
 * dialogs, toasts and network release is posted with runOnUiThread, except the release after
 * printEnd. A negative code at any step closes the dialogs, releases the network hold and shows a
 * message for the known codes. A result of 1 ends the run with the cancel-success toast.
 */
package app.print.ui;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import app.printer.client.PrinterClient;
import config.AppConfig;
import app.print.model.PaperOutputOrder;
import app.print.model.PrintOptions;
import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.xprint.sdk.PrinterNativeClass;

public final class PrintJobRunnable implements Runnable {

    public final AlbumPrintActivity activity;
    /**
     * Progress dialog, dismissed when the job fails or finishes sending.
     */
    public final Dialog dialog;
    /**
     * Updated with the number of the page being sent.
     */
    public final TextView statusText;

    public PrintJobRunnable(AlbumPrintActivity activity, Dialog dialog, TextView statusText) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusText = statusText;
    }

    @Override
    public void run() {
        PrintOptions printOptions = activity.printOptions;
        int totalCopies = printOptions.printCopy;
        int totalPages = activity.pageCount;

        // 处理 One by one 模式
        int actualRounds;
        int perRoundCopies;

        // ONE_BY_ONE sends every page once per copy and asks for one copy each time. Otherwise the
        // pages go once and the printer is asked for printCopy copies. Example: 3 pages and 2
        // copies give totalPages 6, 2 rounds and 1 copy one-by-one, or totalPages 3, 1 round and 2
        // copies otherwise.
        if (printOptions.paperOutputOrder == PaperOutputOrder.ONE_BY_ONE) {
            totalPages *= totalCopies;
            actualRounds = totalCopies;
            perRoundCopies = 1;
        } else {
            actualRounds = 1;
            perRoundCopies = totalCopies;
        }

        // 发送启动打印命令
        int resultCode = PrinterNativeClass.startJob(AppConfig.printerIp,
                PrinterClient.PORT,
                activity.jobMode,
                activity.pageWidth,
                activity.pageHeight,
                totalPages,
                perRoundCopies,
                activity.jobOption);
        // Negative results are errors. A code not listed here closes the dialogs and releases the
        // network without showing a message.
        if (resultCode < 0) {
            // resultCode is effectively final, so the posted Runnable can read it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    // -3 gets an error dialog with a tip, while -2 and -4 get a plain message.
                    switch (resultCode) {
                        case -2:
                            DialogUtils.showMessage(activity, activity.getString(R.string.ip_error));
                            break;
                        case -3:
                            DialogUtils.showErrorDialog(activity, activity.getString(R.string.printer_connect_failed),
                                    activity.getString(R.string.printer_connect_failed_tip));
                            break;
                        case -4:
                            DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                            break;
                    }
                }
            });
            return;
        }

        // 1 is handled as a cancelled job: close the canceling dialog, release the network and
        // confirm the cancel.
        if (resultCode == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        // Rounds count down, so the job-wide page numbers computed below rise from one round to
        // the next.
        for (int round = actualRounds; round > 0; round--) {
            // The inner loop runs over the document's pages, not totalPages.
            for (int page = 1; page <= activity.pageCount; page++) {
                // Captured as a final copy for the posted Runnable. The job-wide number is
                // totalPages - pageCount*round + page; with 3 pages one-by-one over 2 copies,
                // round 2 gives 1 to 3 and round 1 gives 4 to 6.
                final int currentPage = page;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(activity.getString(R.string.data_sending, currentPage));
                    }
                });
                // page number within the whole job
                int pageResult = PrinterNativeClass.startPage(
                        activity.buildSheetBitmap(page, activity.pageWidth, activity.pageHeight, false),
                        totalPages - activity.pageCount * round + page,
                        activity.pageMode,
                        activity.pageScale,
                        activity.pageLayout,
                        activity.pageOption);
                // Same cleanup as a failed startJob, with messages for the page-sending codes.
                if (pageResult < 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog(dialog);
                            DialogUtils.dismissDialog(activity.cancelingDialog);
                            activity.networkManager.release();
                            switch (pageResult) {
                                case -1:
                                    DialogUtils.showMessage(activity, activity.getString(R.string.image_error));
                                    break;
                                case -4:
                                    DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                                    break;
                                case -5:
                                    DialogUtils.showMessage(activity, activity.getString(R.string.unsupport_image_format));
                                    break;
                                case -6:
                                    DialogUtils.showMessage(activity, activity.getString(R.string.out_of_memory));
                                    break;
                            }
                        }
                    });
                    return;
                }

                // Cancellation seen while sending stops both loops, and printEnd is not called.
                if (pageResult == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog(activity.cancelingDialog);
                            activity.networkManager.release();
                            Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
            }
        }

        // Reached only after every page was accepted. The network is released here, on the worker
        // thread, before any UI update.
        int endResult = PrinterNativeClass.printEnd();
        activity.networkManager.release();
        // Only -4 and 0 are handled; the network hold is already released for both.
        if (endResult == -4) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                }
            });
        } else if (endResult == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(dialog);
                    Toast.makeText(activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}

/*
 * Runs one print job against the printer at AppConfig.printerIp. It opens the job with
 * PrinterNativeClass.startJob, renders and sends each page of the activity's document with
 * startPage, then closes the job with printEnd. Every job setting comes from fields on the
 * FilePrintActivity: copies, output order, page size, modes, scale, layout and options. All
 * dialog, toast and status text work is posted to the activity's UI thread with runOnUiThread.
 * Each exit path releases activity.networkManager exactly once: failures and cancellations release
 * it on the UI thread, and the normal end releases it right after printEnd.
 */
package app.print.ui;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import app.print.model.PaperOutputOrder;
import app.util.DialogUtils;
import app.printer.client.PrinterClient;
import config.AppConfig;
import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.FilePrintActivity;
import com.xprint.sdk.PrinterNativeClass;

/***********************************打印任务类**********************************/
public final class PrintJobTask implements Runnable
{
    /**
     * Activity that supplies every job setting and the page renderer, and whose UI thread receives
     * all dialog and toast work.
     */
    public final FilePrintActivity activity;
    /**
     * Shows data_sending with the page number within one copy, and is updated before each page is
     * rendered and sent.
     */
    public final TextView statusView;
    /**
     * Progress dialog, closed on job or page failure and on success; the two cancel paths close
     * only activity.cancelingDialog.
     */
    public final Dialog dialog;
    
    public PrintJobTask(FilePrintActivity activity, Dialog dialog, TextView statusView)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }
    
    // 设置start_job、 start_page参数
    @Override
    public void run()
    {
        // copies ends up as the number of passes over the document and jobCopies as the count
        // handed to startJob; one of the two is always 1.
        int copies = activity.printOptions.printCopy;
        int totalPages = activity.pageCount;
        int jobCopies;
        // 设置总页数
        if (activity.printOptions.paperOutputOrder == PaperOutputOrder.ONE_BY_ONE)
        {
            // Example: 3 pages and 2 copies in ONE_BY_ONE give totalPages 6, jobCopies 1 and two
            // passes. In the other order, totalPages stays 3, jobCopies is 2 and the document is
            // sent once.
            totalPages *= copies;
            jobCopies = 1;
        }
        else
        {
            jobCopies = copies;
            copies = 1;
        }
        
        // 开始打印任务
        int result = PrinterNativeClass.startJob(AppConfig.printerIp, PrinterClient.PORT, activity.jobMode,
            activity.pageWidth, activity.pageHeight, totalPages, jobCopies, activity.jobOption);
        // A negative result means the job never started, so both dialogs are closed and the
        // session is released before the message. Codes other than -2, -3 and -4 show no message.
        if (result < 0)
        {
            // 退出会话
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    switch (result)
                    {
                        case -2:
                            DialogUtils.showMessage(activity, activity.getString(R.string.ip_error));
                            break;
                        case -3:
                            DialogUtils.showErrorDialog(activity,
                                activity.getString(R.string.printer_connect_failed),
                                activity.getString(R.string.printer_connect_failed_tip));
                            break;
                        case -4:
                            DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                            break;
                    }
                }
            });
            // Returning here skips the page loop and printEnd.
            return;
        }
        else if (result == 1)
        {
            // A start result of 1 takes the cancel path: only the canceling dialog closes, then
            // the session is released and print_cancel_success is shown.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    activity.networkManager.release();
                    Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        
        // 打印页
        for (int j = copies; j > 0; --j)
        {
            // Page numbers sent to startPage keep counting across passes. With totalPages 6 and 3
            // pages, pass j=2 sends 1 to 3 and pass j=1 sends 4 to 6, and each page is rendered
            // again on every pass.
            for (int i = 1; i <= activity.pageCount; ++i)
            {
                // A fresh local per page lets the anonymous runnable capture the value, since i
                // itself keeps changing.
                int pageNo = i;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        statusView.setText(activity.getString(R.string.data_sending, pageNo));
                    }
                });
                
                // 配置打印参数
                int pageResult = PrinterNativeClass.startPage(
                    activity.renderPage(i, activity.pageWidth, activity.pageHeight, false),
                    totalPages - activity.pageCount * j + i,
                    activity.pageMode, activity.pageScale, activity.pageLayout, activity.pageOption);
                
                // 若开始打印失败，则向用户发出提示信息
                if (pageResult < 0)
                {
                    // 释放打印会话
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogUtils.dismissDialog(dialog);
                            DialogUtils.dismissDialog(activity.cancelingDialog);
                            activity.networkManager.release();
                            // Codes other than -1, -4, -5 and -6 still close the dialogs and
                            // release the session, but show no message.
                            switch (pageResult)
                            {
                                case -1:
                                    DialogUtils.showMessage(activity, activity.getString(R.string.image_error));
                                    break;
                                case -4:
                                    DialogUtils
                                        .showMessage(activity, activity.getString(R.string.data_send_failed));
                                    break;
                                case -5:
                                    DialogUtils
                                        .showMessage(activity, activity.getString(R.string.unsupport_image_format));
                                    break;
                                case -6:
                                    DialogUtils
                                        .showMessage(activity, activity.getString(R.string.out_of_memory));
                                    break;
                            }
                        }
                    });
                    // Stops the remaining pages and copies; printEnd is not called on this path.
                    return;
                }
                else if (pageResult == 1)
                {
                    // 释放打印会话
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogUtils.dismissDialog(activity.cancelingDialog);
                            activity.networkManager.release();
                            Toast.makeText(activity, R.string.print_cancel_success, Toast.LENGTH_LONG).show();
                        }
                    });
                    // A page result of 1 ends the job the same way as a start result of 1, again
                    // without printEnd.
                    return;
                }
            }
        }
        
        // Reached only when every page was accepted. The session is released here on the worker
        // thread, whatever printEnd returns.
        int endResult = PrinterNativeClass.printEnd();
        activity.networkManager.release();
        // The session was already released above, so the -4 branch only closes both dialogs and
        // shows data_send_failed.
        if (endResult == -4)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.dismissDialog(activity.cancelingDialog);
                    DialogUtils.showMessage(activity, activity.getString(R.string.data_send_failed));
                }
            });
        }
        else if (endResult == 0)
        {
            // Only 0 counts as success; any end result other than 0 or -4 posts nothing to the UI.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogUtils.dismissDialog(dialog);
                    Toast.makeText(activity, R.string.data_send_success, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

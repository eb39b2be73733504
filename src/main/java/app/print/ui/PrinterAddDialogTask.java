/*
 * Runs one printer search on a worker thread and stores what it returns in the add-printer
 * activity's printerList. It then posts to the UI thread to close the search dialog, release
 * printerSearcher, refill printerNames and refresh the list. When nothing was found it shows the
 * failure alert. The listener supplies both the activity and the dialog. printerList is written
 * off the UI thread and read only inside the posted callback.
 */
package app.print.ui;

import app.printer.query.PrinterQuery;
import discovery.DiscoveredPrinter;
import app.util.DialogUtils;
import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;

// 查询局域网内打印机的任务类（仅搜索wifi打印机）
public final class PrinterAddDialogTask implements Runnable
{
    public final PrinterAddDialogListener listener;
    
    public PrinterAddDialogTask(PrinterAddDialogListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void run()
    {
        // One discovery round; the list shows every printer it found.
        this.listener.activity.printerList =
            PrinterQuery.discoverPrinters(this.listener.activity);
        
        this.listener.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PrinterAddActivity activity = listener.activity;
                DialogUtils.dismissDialog(listener.dialog);
                activity.printerSearcher.release();
                
                // printerNames is rebuilt in the order of printerList, so a row position picks the
                // same printer in both lists.
                activity.printerNames.clear();
                // A null result from discoverPrinters leaves printerNames cleared, so it ends in
                // the same alert as an empty list.
                if (activity.printerList != null)
                {
                    for (DiscoveredPrinter printer : activity.printerList)
                    {
                        activity.printerNames.add(printer.name);
                    }
                }
                activity.printerAdapter.notifyDataSetChanged();
                
                // The check is on printerNames rather than printerList, so both a null list and an
                // empty list lead to the alert.
                if (activity.printerNames.isEmpty())
                {
                    PrinterAddActivity.showAlertDialog(activity,
                        activity.getString(R.string.add_printer_fail),
                        activity.getString(R.string.no_printer_found_tips));
                }
            }
        });
    }
}

/*
 * Searches for the printer whose name equals the activity's bluetoothName, then binds it or
 * reports failure. Discovery runs up to six times on the calling thread, and each pass replaces
 * activity.printerList; the first matching printer ends the search. The outcome is handled on the
 * UI thread. The search dialog is closed and printerSearcher released in both cases. A match is
 * then stored in AppConfig and in shared preferences before MainActivity opens.
 */
package app.print.ui;

import android.content.Intent;
import android.widget.Toast;

import app.printer.query.PrinterQuery;
import discovery.DiscoveredPrinter;
import app.util.DialogUtils;
import app.util.SharedPreferencesHelper;
import config.AppConfig;
import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;

// 查询可用打印机的任务类
public final class PrinterSearchTask implements Runnable
{
    public final PrinterSearchStarter starter;
    /**
     * Stays null until a discovered printer's name matches; the UI-thread runnable reads it
     * afterwards.
     */
    public DiscoveredPrinter foundPrinter;
    
    public PrinterSearchTask(PrinterSearchStarter starter)
    {
        this.starter = starter;
        this.foundPrinter = null;
    }
    
    @Override
    public void run()
    {
        // At most six rounds, with no sleep between them here; a null or empty list simply moves
        // on to the next round.
        for (int i = 0; i < 6; ++i)
        {
            // 查询打印机
            this.starter.activity.printerList =
                PrinterQuery.discoverPrinters(this.starter.activity);
            
            if (this.starter.activity.printerList != null
                && this.starter.activity.printerList.size() > 0)
            {
                for (DiscoveredPrinter printer : this.starter.activity.printerList)
                {
                    // bluetoothName is the receiver of equals, so it must not be null; a printer
                    // whose name is null just fails to match.
                    if (this.starter.activity.bluetoothName.equals(printer.name))
                    {
                        this.foundPrinter = printer;
                        break;
                    }
                }
                
                if (foundPrinter != null)
                {
                    break;
                }
            }
        }
        
        this.starter.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtils.dismissDialog(starter.dialog);
                // Both steps run whether or not a printer was found.
                starter.activity.printerSearcher.release();
                
                if (foundPrinter != null)
                {
                    // 绑定并存储该设备
                    AppConfig.printerIp = foundPrinter.ip;
                    AppConfig.printerName = foundPrinter.name;
                    
                    SharedPreferencesHelper.putValue(starter.activity,
                        "sp_printer_name", AppConfig.printerName);
                    SharedPreferencesHelper.putValue(starter.activity,
                        "sp_printer_ip", AppConfig.printerIp);
                    Intent mainIntent = new Intent(starter.activity, MainActivity.class);
                    starter.activity.startActivity(mainIntent);
                    Toast.makeText(starter.activity,
                        starter.activity.getString(R.string.add_success, foundPrinter.name),
                        Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Without a match, the user stays on PrinterAddActivity and sees the
                    // add_printer_fail alert with the no_printer_found_tips text.
                    PrinterAddActivity.showAlertDialog(starter.activity,
                        starter.activity.getString(R.string.add_printer_fail),
                        starter.activity.getString(R.string.no_printer_found_tips));
                }
            }
        });
    }
}

package app.print.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;

/**
 * Network listener that starts a fresh PrinterSearchTask thread on every change. Each change gets
 * its own search.
 */
public final class PrinterSearchStarter implements NetworkConnectManager.NetworkListener
{
    public final PrinterAddActivity activity;
    public final Dialog dialog;
    
    public PrinterSearchStarter(PrinterAddActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onNetworkChanged()
    {
        new Thread(new PrinterSearchTask(this)).start();
    }
}

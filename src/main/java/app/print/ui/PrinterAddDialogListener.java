/*
 * Network listener that, on every network change, starts a new thread running a
 * PrinterAddDialogTask. The task is given this listener, which carries the PrinterAddActivity and
 * the dialog as public fields.
 */
package app.print.ui;

import android.app.Dialog;

import app.util.NetworkConnectManager;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;

public final class PrinterAddDialogListener implements NetworkConnectManager.NetworkListener
{
    public final PrinterAddActivity activity;
    public final Dialog dialog;
    
    public PrinterAddDialogListener(PrinterAddActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onNetworkChanged()
    {
        new Thread(new PrinterAddDialogTask(this)).start();
    }
}

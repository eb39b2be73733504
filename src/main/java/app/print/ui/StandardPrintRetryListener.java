/*
 * Dialog button that retries by calling StandardPrintActivity.connectPrinter with the held
 * activity. The dialog and the button index are ignored.
 */
package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.StandardPrintActivity;

public final class StandardPrintRetryListener implements DialogInterface.OnClickListener
{
    public final StandardPrintActivity activity;
    
    public StandardPrintRetryListener(StandardPrintActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        StandardPrintActivity.connectPrinter(activity);
    }
}

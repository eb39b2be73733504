package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.FilePrintActivity;

/**
 * Dialog button that passes the activity to FilePrintActivity.startPrinting. The dialog and the
 * button index are ignored.
 */
public final class FilePrintRetryListener implements DialogInterface.OnClickListener
{
    public final FilePrintActivity activity;
    
    public FilePrintRetryListener(FilePrintActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FilePrintActivity.startPrinting(activity);
    }
}

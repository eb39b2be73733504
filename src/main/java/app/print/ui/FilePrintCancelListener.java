package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.FilePrintActivity;

/**
 * Dialog button that releases the activity's network hold (the print session). The dialog and the
 * button index are ignored.
 */
public final class FilePrintCancelListener implements DialogInterface.OnClickListener
{
    public final FilePrintActivity activity;
    
    public FilePrintCancelListener(FilePrintActivity activity)
    {
        this.activity = activity;
    }
    
    // 取消打印
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.networkManager.release();
    }
}

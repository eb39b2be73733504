package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.StandardPrintActivity;

/**
 * Dialog button that releases the activity's network hold. The dialog and the button index are
 * ignored.
 */
public final class StandardPrintCancelListener implements DialogInterface.OnClickListener
{
    public final StandardPrintActivity activity;
    
    public StandardPrintCancelListener(StandardPrintActivity activity)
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

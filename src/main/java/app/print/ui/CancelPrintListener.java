/*
 * Starts cancelling the album print job when the print progress dialog is cancelled, showing a
 * canceling dialog that the user cannot dismiss meanwhile.
 */
package app.print.ui;

import android.content.DialogInterface;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.xprint.sdk.PrinterNativeClass;

public final class CancelPrintListener implements DialogInterface.OnCancelListener {

    public final AlbumPrintActivity activity;

    public CancelPrintListener(AlbumPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stored on the activity so PrintJobRunnable can dismiss it when the job fails, ends or
        // reports cancellation.
        activity.cancelingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.print_canceling));
        activity.cancelingDialog.setCancelable(false);
        PrinterNativeClass.printCancel();
    }

}

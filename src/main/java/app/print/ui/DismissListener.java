package app.print.ui;

import android.content.DialogInterface;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.PhotoPrintActivity;
import com.xprint.sdk.PrinterNativeClass;

/**
 * Cancelling the photo print progress dialog shows a "canceling" dialog and asks the native SDK to
 * stop; PrintRunnable dismisses that dialog when the job ends.
 */
public final class DismissListener implements DialogInterface.OnCancelListener {
    public final PhotoPrintActivity activity;

    public DismissListener(PhotoPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.print_canceling));
        // Not cancelable, so it stays up until the print thread dismisses it.
        activity.cancelingDialog.setCancelable(false);
        PrinterNativeClass.printCancel();
    }
}

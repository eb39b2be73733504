package app.print.ui;

import android.content.DialogInterface;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.TemplatePrintActivity;
import com.xprint.sdk.PrinterNativeClass;

/**
 * Cancelling the template's print dialog asks the native SDK to stop and shows a "canceling"
 * progress dialog that TemplatePrintTask later dismisses.
 */
public final class TemplatePrintCancelListener implements DialogInterface.OnCancelListener {

    public final TemplatePrintActivity activity;

    public TemplatePrintCancelListener(TemplatePrintActivity activity) {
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

package app.printer.ops;

import android.view.View;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import popup.AgreementDialog;

/**
 * Cancel button of the splicing dialog. It frees the network hold kept since the splicing test
 * succeeded.
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final AgreementDialog dialog;
    public final DeviceMaintenanceActivity activity;

    public DialogDismissListener(DeviceMaintenanceActivity activity, AgreementDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Release comes before dismiss, so closing the dialog this way never leaves
        // activity.connector held.
        activity.connector.release();
        dialog.dismiss();
    }
}

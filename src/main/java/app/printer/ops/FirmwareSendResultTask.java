/*
 * Reports one firmware send's result code on the maintenance activity, which it reaches through
 * callback.sendTask.owner.activity, and chooses between two toasts and an error dialog.
 */
package app.printer.ops;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

public final class FirmwareSendResultTask implements Runnable {
    public final FirmwareSendCallback callback;
    /**
     * resultCode is fixed at construction, so each task reports exactly one outcome.
     */
    public final int resultCode;

    /**
     * Whatever the code, the progress dialog is dismissed and the activity's connector released
     * before any message is shown.
     */
    @Override
    public final void run() {
        DialogUtils.dismissDialog(this.callback.sendTask.owner.activity.progressDialog);
        this.callback.sendTask.owner.activity.connector.release();
        // Codes 0 and -3 each get a short toast. Every other code falls through to the
        // connection-failed error dialog with its tip text.
        if (this.resultCode == 0) {
            DialogUtils.showToast(
                    this.callback.sendTask.owner.activity,
                    this.callback.sendTask.owner.activity.getString(R.string.firmware_send_success)
            );
        } else if (this.resultCode == -3) {
            DialogUtils.showToast(
                    this.callback.sendTask.owner.activity,
                    this.callback.sendTask.owner.activity.getString(R.string.data_send_failed)
            );
        } else {
            DeviceMaintenanceActivity activity = this.callback.sendTask.owner.activity;
            DialogUtils.showErrorDialog(
                    activity,
                    activity.getString(R.string.printer_connect_failed),
                    this.callback.sendTask.owner.activity.getString(R.string.printer_connect_failed_tip)
            );
        }
    }

    public FirmwareSendResultTask(FirmwareSendCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }
}

/*
 * Sends the splicing choices to the printer as two PJL lines on a background thread. The worker
 * checks AppConfig.printerIp and sends the command while holding PrinterQuery.queryLock. The
 * result then goes back to the UI thread, which dismisses the progress dialog, releases
 * activity.connector and reports the outcome. A result of 0 is a success, -5 is a failed
 * correction, and anything else, including -6 for a malformed address, is a connection error.
 */
package app.printer.ops;

import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;
import config.AppConfig;
import popup.AgreementDialog;

/**
 * OK button of the splicing dialog: sends the chosen vertical and horizontal patterns (1 to 5) to
 * the printer, then frees the network hold kept since the splicing test.
 */
public final class SplicingConfirmClickListener implements View.OnClickListener {

    public final DeviceMaintenanceActivity activity;
    public final AgreementDialog dialog;
    public final Spinner verticalSpinner;
    public final Spinner horizontalSpinner;

    public SplicingConfirmClickListener(DeviceMaintenanceActivity activity, AgreementDialog dialog,
                                        Spinner verticalSpinner, Spinner horizontalSpinner) {
        this.activity = activity;
        this.dialog = dialog;
        this.verticalSpinner = verticalSpinner;
        this.horizontalSpinner = horizontalSpinner;
    }

    @Override
    public void onClick(View v) {
        // Both spinner values are read on the UI thread, so the worker only captures two strings;
        // String.valueOf gives "null" for a spinner with nothing selected.
        final String vertical = String.valueOf(verticalSpinner.getSelectedItem());
        final String horizontal = String.valueOf(horizontalSpinner.getSelectedItem());
        dialog.dismiss();
        activity.progressDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.correcting_print_head));
        // showLoadingDialog makes the dialog cancelable by back, so this turns that off until the
        // worker posts its result.
        activity.progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = AppConfig.printerIp;
                final int result;
                if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
                    result = -6;
                } else {
                    byte[] cmd = PrinterClient.encode("@PJL NOZZLE SPLICING VERTICAL=" + vertical + "\r\n"
                            + "@PJL NOZZLE SPLICING HORIZONTAL=" + horizontal + "\r\n");
                    // The lock is held across the pause and the send so that no other holder of
                    // PrinterQuery.queryLock talks to the printer at the same time; the finally
                    // releases it even if sendCommand throws.
                    PrinterQuery.queryLock.lock();
                    try {
                        // An interrupt only prints its stack trace, and the command is still sent.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        result = PrinterClient.sendCommand(ip, cmd);
                    } finally {
                        PrinterQuery.queryLock.unlock();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(activity.progressDialog);
                        // This runs on the UI thread for every result, after the dialog is gone.
                        activity.connector.release();
                        if (result == 0) {
                            Toast.makeText(activity, R.string.correct_print_head_success, Toast.LENGTH_SHORT).show();
                        } else if (result == -5) {
                            DialogUtils.showToast(activity, activity.getString(R.string.correct_print_head_fail));
                        } else {
                            DialogUtils.showErrorDialog(activity, activity.getString(R.string.printer_connect_failed),
                                    activity.getString(R.string.printer_connect_failed_tip));
                        }
                    }
                });
            }
        }).start();
    }
}

/*
 * Sends the PJL nozzle test command to the printer at AppConfig.printerIp and reports the result
 * on the UI thread. An address that fails the IPv4 pattern gives -6 without a send; a valid one is
 * sent while PrinterQuery.queryLock is held. A result of 0 shows the success toast, -5 the failure
 * toast, and any other code the connection error dialog.
 */
package app.printer.ops;

import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NozzleTestTask implements Runnable {

    public final NozzleTestAction action;
    public NozzleTestTask(NozzleTestAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        // 连接打印机
        final int result;
        String ip = AppConfig.printerIp;
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        Matcher matcher = pattern.matcher(ip);
        if(!matcher.matches()){
            result = -6;    // 非法IP
        } else {
            byte[] cmd = PrinterClient.encode("@PJL NOZZLE TEST\r\n");
            PrinterQuery.queryLock.lock();
            try {
                // An interrupt during the 50 ms pause is only printed, and the command still goes
                // out.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = PrinterClient.sendCommand(ip, cmd);
            PrinterQuery.queryLock.unlock();
        }

        action.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(action.activity.progressDialog);
                // activity.connector is released on every outcome, so the next maintenance action
                // can request the network again.
                action.activity.connector.release();
                if(result == 0){
                    Toast.makeText(action.activity, R.string.nozzle_test_success, Toast.LENGTH_SHORT).show();
                } else {
                    // A -6 from the address check reaches the error dialog through the else
                    // branch.
                    if(result == -5){
                        DialogUtils.showToast(action.activity, action.activity.getString(R.string.nozzle_test_fail));
                    } else {
                        DialogUtils.showErrorDialog(action.activity, action.activity.getString(R.string.printer_connect_failed), action.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            }
        });
    }
}

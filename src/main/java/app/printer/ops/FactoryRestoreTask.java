/*
 * Sends the PJL factory-restore command to the printer at AppConfig.printerIp on a background
 * thread, then reports the result on the UI thread. The address must pass an IPv4 pattern first;
 * if it fails, no command is sent and the result is -6. The send runs while PrinterQuery.queryLock
 * is held, so it does not overlap other tasks that take the same lock. On every outcome the UI
 * step closes the progress dialog and releases the loader from FactoryRestoreAction.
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

public final class FactoryRestoreTask implements Runnable {

    public final FactoryRestoreAction action;

    public FactoryRestoreTask(FactoryRestoreAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        String ip = AppConfig.printerIp;
        final int result;
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        Matcher matcher = pattern.matcher(ip);
        if(!matcher.matches()){
            result = -6;
        } else {
            byte[] cmd = PrinterClient.encode("@PJL FACTORY RESTORE\r\n");
            PrinterQuery.queryLock.lock();
            try {
                // An interrupt here is only printed, and the command is still sent.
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
                action.loader.release();
                if(result == 0){
                    Toast.makeText(action.activity, action.activity.instance.getString(R.string.restore_factory_success), Toast.LENGTH_SHORT).show();
                } else {
                    if(result == -5){
                        DialogUtils.showToast(action.activity, action.activity.instance.getString(R.string.restore_factory_fail));
                    } else {
                        DialogUtils.showErrorDialog(action.activity, action.activity.getString(R.string.printer_connect_failed), action.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            }
        });
    }
}

/*
 * Sends the activity's SSID and the listener's password to the printer as one PJL WIFI STA CFG
 * command over the network, on a worker thread, then reports the result on the UI thread. The send
 * runs under PrinterQuery.queryLock after a 50 ms pause, as the other printer tasks do. A printer
 * IP that fails the IPv4 pattern gives -6 and nothing is sent.
 */
package app.printer.ops;

import android.util.Log;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import java.util.concurrent.locks.ReentrantLock;

public final class NetworkConfigTask implements Runnable {
    public final NetworkConfigListener owner;

    public NetworkConfigTask(NetworkConfigListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String ip = AppConfig.printerIp;
        String ssid = owner.activity.ssid;
        int code;
        if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
            code = -6;
        } else {
            byte[] message = PrinterClient.encode(
                    "@PJL WIFI STA CFG=\"" + ssid + "\",\"" + owner.password + "\"\r\n");
            ReentrantLock lock = PrinterQuery.queryLock;
            lock.lock();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            code = PrinterClient.sendCommand(ip, message);
            lock.unlock();
        }
        final int result = code;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed and the network manager released on every result; 0
                // shows success, -5 the configure-failure text, and any other code, including -6,
                // the connection alert.
                DialogUtils.dismissDialog(owner.activity.progressDialog);
                owner.networkManager.release();
                Log.d("TAG", "result = " + result);
                if (result == 0) {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.configure_network_success));
                } else if (result == -5) {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.configure_network_fail));
                } else {
                    DialogUtils.showErrorDialog(owner.activity,
                            owner.activity.getString(R.string.printer_connect_failed),
                            owner.activity.getString(R.string.printer_connect_failed_tip));
                }
            }
        };
        owner.activity.runOnUiThread(action);
    }
}

/*
 * Asks the printer over the network to print its network information page, on a worker thread, and
 * reports the result on the UI thread. The command is sent under PrinterQuery.queryLock after a 50
 * ms pause, so it cannot overlap other printer requests that take the same lock. A printer IP that
 * fails the IPv4 pattern gives -6 and nothing is sent.
 */
package app.printer.ops;

import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import java.util.concurrent.locks.ReentrantLock;

public final class PrintNetworkInfoTask implements Runnable {
    public final NetworkInfoPrintListener owner;

    public PrintNetworkInfoTask(NetworkInfoPrintListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String ip = AppConfig.printerIp;
        int code;
        // Same IPv4 check as the other tasks: first part 1 to 255, the rest 0 to 255, no leading
        // zeros.
        if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
            code = -6;
        } else {
            byte[] message = PrinterClient.encode("@PJL PRINT NETWORK INFO\r\n");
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
        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This releases the activity's own connector rather than a manager passed in; 0
                // shows a toast, -5 the print-failure message, and any other code, including -6,
                // the connection alert.
                DialogUtils.dismissDialog(owner.activity.progressDialog);
                owner.activity.connector.release();
                if (result == 0) {
                    Toast.makeText(owner.activity, R.string.print_network_info_page_success, Toast.LENGTH_SHORT).show();
                } else if (result == -5) {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.print_network_info_page_fail));
                } else {
                    DialogUtils.showErrorDialog(owner.activity, owner.activity.getString(R.string.printer_connect_failed),
                            owner.activity.getString(R.string.printer_connect_failed_tip));
                }
            }
        });
    }
}

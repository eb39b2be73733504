/*
 * Runs off the UI thread because body.bytes() blocks until the whole download is read and
 * sendCommand waits for the printer to close. A failed read ends the upgrade at once on the UI
 * thread. Otherwise the send code goes to FirmwareSendCallback, including -6 for an address that
 * fails the pattern.
 */
package app.printer.ops;

import android.util.Log;

import com.jalleno.cattleprinter.R;

import java.io.IOException;

import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;
import config.AppConfig;
import okhttp3.ResponseBody;

/**
 * Worker step of the firmware upgrade: reads the downloaded image and sends it to the printer as
 * one PJL firmware message; the outcome goes to a FirmwareSendCallback.
 */
public final class FirmwareSendTask implements Runnable {

    public final FirmwareUpgradeCallback owner;
    public final ResponseBody body;

    public FirmwareSendTask(FirmwareUpgradeCallback owner, ResponseBody body) {
        this.owner = owner;
        this.body = body;
    }

    @Override
    public void run() {
        byte[] image;
        try {
            image = body.bytes();
        } catch (IOException e) {
            Log.d("DeviceMaintenanceActivity", "firmware download broke off: " + e.getMessage());
            owner.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(owner.activity.progressDialog);
                    DialogUtils.showToast(owner.activity, owner.activity.getString(R.string.firmware_upgrade_failed));
                    owner.activity.connector.release();
                }
            });
            return;
        } finally {
            // The body is closed on both paths, after its bytes are in memory or after the read
            // failed.
            body.close();
        }
        int code;
        String ip = AppConfig.printerIp;
        if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
            code = -6;
        } else {
            byte[] message = PrinterClient.encodeFirmware(image);
            // Holding queryLock keeps any other exchange that takes it off the printer while the
            // firmware goes out. The short sleep already runs under the lock.
            PrinterQuery.queryLock.lock();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                code = PrinterClient.sendCommand(ip, message);
            } finally {
                PrinterQuery.queryLock.unlock();
            }
        }
        // Called on this worker thread; the callback maps the code and posts the result to the UI
        // thread itself.
        new FirmwareSendCallback(this).onSendResult(code);
    }
}

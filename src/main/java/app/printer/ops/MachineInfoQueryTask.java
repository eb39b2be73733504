/*
 * Reads the printer's device information and, on firmware 1.0.36 or newer, also its name and BLE
 * settings, then shows them in MachineInfoActivity. run is meant for a worker thread. It calls
 * PrinterQuery.queryDeviceInfo and checks the firmware version. On supported firmware it sends a
 * three-line PJL query under the shared PrinterQuery.queryLock and parses PrinterClient.response.
 * Each outcome is posted to the UI thread, which dismisses the host's dialog, releases its network
 * manager, then updates the screen or shows an error. Codes: 0 is success, -5 a failed query, and
 * any other code, such as -6 for a bad IP, gives the connection alert.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.MachineInfoActivity;

import config.AppConfig;
import model.DeviceInfo;
import app.model.PrinterInfo;
import model.PrinterResult;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import java.util.concurrent.locks.ReentrantLock;

public final class MachineInfoQueryTask implements Runnable {
    /**
     * Listener that started this task; it supplies the activity, dialog and network manager used
     * on the UI thread.
     */
    public final MachineInfoTaskListener host;

    public MachineInfoQueryTask(MachineInfoTaskListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        final PrinterResult infoResult = PrinterQuery.queryDeviceInfo(AppConfig.printerIp);
        final int infoCode = infoResult.code;
        // Any nonzero code ends the task here. -5 shows the query-failure message and every other
        // code shows the connection alert. The dialog is dismissed and networkManager released on
        // every path.
        if (infoCode != 0) {
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(host.dialog);
                    host.networkManager.release();
                    if (infoCode == -5) {
                        DialogUtils.showMessage(host.activity, host.activity.getString(R.string.query_native_info_fail));
                    } else {
                        DialogUtils.showErrorDialog(host.activity,
                                host.activity.getString(R.string.printer_connect_failed),
                                host.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
            return;
        }
        // Captured as final for both UI posts below; the device info is shown whether or not the
        // extra query runs.
        final DeviceInfo deviceInfo = infoResult.deviceInfo;
        // Printer name and BLE settings are only queried on firmware 1.0.36 or newer
        String[] minVersion = "1.0.36".split("\\.");
        String version = deviceInfo.firmwareVersion;
        // A letter at index 0 cuts the string to empty, so "V1.0.36" becomes "" and later fails to
        // parse, while "1.0.36b2" becomes "1.0.36".
        if (version != null && !version.isEmpty()) {
            // cut the version off at its first letter
            for (int k = 0; k < version.length(); k++) {
                if (Character.isLetter(version.charAt(k))) {
                    version = version.substring(0, k);
                    break;
                }
            }
        }
        String[] parts = version != null ? version.split("\\.") : new String[0];
        // Each part is compared as a number, not as text, so "1.0.100" passes and "1.0.9" does
        // not. A missing or empty version, or one with a part that is not a plain integer or
        // too few parts, is taken as older firmware.
        boolean supported;
        try {
            supported = Integer.parseInt(parts[0]) > Integer.parseInt(minVersion[0])
                    || Integer.parseInt(parts[0]) == Integer.parseInt(minVersion[0])
                    && Integer.parseInt(parts[1]) > Integer.parseInt(minVersion[1])
                    || Integer.parseInt(parts[0]) == Integer.parseInt(minVersion[0])
                    && Integer.parseInt(parts[1]) == Integer.parseInt(minVersion[1])
                    && Integer.parseInt(parts[2]) >= Integer.parseInt(minVersion[2]);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            supported = false;
        }
        if (supported) {
            String ip = AppConfig.printerIp;
            PrinterResult queried;
            if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
                queried = new PrinterResult();
                queried.code = -6;
            } else {
                // One message asks for all three values, so a single round trip fills PrinterInfo.
                byte[] message = PrinterClient.encode(
                        "@PJL PRINTER NAME=?\r\n@PJL BLE DEVICE ENABLE=?\r\n@PJL BLE DEVICE NAME=?\r\n");
                // queryLock serializes use of PrinterClient and its static response field across
                // tasks; the 50 ms sleep happens while the lock is held, so it delays this send.
                ReentrantLock lock = PrinterQuery.queryLock;
                lock.lock();
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                queried = new PrinterResult();
                // sendQuery's return becomes the result code; PrinterClient.response is read only
                // on 0, and all three keys must be present or the code becomes -5.
                if ((queried.code = PrinterClient.sendQuery(ip, message, false)) == 0) {
                    if (PrinterClient.response.contains("@PJL PRINTER NAME=")
                            && PrinterClient.response.contains("@PJL BLE DEVICE ENABLE=")
                            && PrinterClient.response.contains("@PJL BLE DEVICE NAME=")) {
                        PrinterInfo parsed = new PrinterInfo();
                        try {
                            for (String line : PrinterClient.response.split("\r\n")) {
                                if (line.contains("@PJL PRINTER NAME=")) {
                                    // Takes the text between the first =" and the last quote, so
                                    // the line @PJL PRINTER NAME="P1" gives P1.
                                    parsed.name = line.substring(line.indexOf("=\"") + 2, line.lastIndexOf("\""));
                                } else if (line.contains("@PJL BLE DEVICE ENABLE=")) {
                                    // Only the exact text ON after the equals sign counts as
                                    // enabled (1); any other value, including lowercase on, gives
                                    // 0.
                                    parsed.bleEnabled = "ON".equals(line.substring(line.indexOf("=") + 1)) ? 1 : 0;
                                } else if (line.contains("@PJL BLE DEVICE NAME=")) {
                                    parsed.bleName = line.substring(line.indexOf("=\"") + 2, line.lastIndexOf("\""));
                                }
                            }
                            queried.printerInfo = parsed;
                        } catch (IndexOutOfBoundsException e) {
                            // A name without its quotes is a query failure (-5).
                            queried.code = -5;
                        }
                    } else {
                        queried.code = -5;
                    }
                }
                // Cleared before unlocking so the next lock holder does not see this reply.
                PrinterClient.response = null;
                lock.unlock();
            }
            // On code 0, printerInfo is set, because it is assigned only after parsing succeeds
            // and any parse error turns the code into -5.
            final PrinterResult res = queried;
            final int code = res.code;
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(host.dialog);
                    host.networkManager.release();
                    if (code == 0) {
                        PrinterInfo info = res.printerInfo;
                        // The name goes into the first entry of the activity's values array and
                        // the BLE fields into their own fields before updateMachineInfo refreshes
                        // the screen with deviceInfo.
                        host.activity.values[0] = info.name;
                        host.activity.bleEnabled = host.activity.getString(info.bleEnabled == 1
                                ? R.string.enabled : R.string.not_enabled);
                        host.activity.bleName = info.bleName;
                        MachineInfoActivity.updateMachineInfo(host.activity, deviceInfo);
                    } else if (code == -5) {
                        DialogUtils.showMessage(host.activity, host.activity.getString(R.string.query_native_info_fail));
                    } else {
                        DialogUtils.showErrorDialog(host.activity,
                                host.activity.getString(R.string.printer_connect_failed),
                                host.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
        } else {
            // Older or unreadable firmware skips the name and BLE query and shows only the device
            // info.
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog(host.dialog);
                    host.networkManager.release();
                    MachineInfoActivity.updateMachineInfo(host.activity, deviceInfo);
                }
            });
        }
    }
}

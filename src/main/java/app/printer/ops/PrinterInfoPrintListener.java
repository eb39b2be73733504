/*
 * Network listener for DeviceMaintenanceActivity that, on each change callback, starts
 * PrintPrinterInfoTask on a new thread; only the activity is passed, and the task releases its
 * connector.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.util.NetworkConnectManager;

public final class PrinterInfoPrintListener implements NetworkConnectManager.NetworkListener {
    public final DeviceMaintenanceActivity activity;

    public PrinterInfoPrintListener(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new PrintPrinterInfoTask(this)).start();
    }
}

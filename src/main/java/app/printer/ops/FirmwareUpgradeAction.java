/*
 * Network listener that starts the firmware upgrade flow: each onNetworkChanged call runs
 * NativeInfoQueryTask on a new thread, which reads the printer's device info first.
 */
package app.printer.ops;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

public final class FirmwareUpgradeAction implements NetworkConnectManager.NetworkListener {

    public final DeviceMaintenanceActivity activity;

    public FirmwareUpgradeAction(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new NativeInfoQueryTask(this)).start();
    }
}

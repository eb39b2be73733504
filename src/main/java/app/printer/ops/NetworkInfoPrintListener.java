/*
 * Network listener for DeviceMaintenanceActivity that, on each change callback, starts
 * PrintNetworkInfoTask on a new thread; it passes only the activity, whose connector the task
 * releases.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.util.NetworkConnectManager;

public final class NetworkInfoPrintListener implements NetworkConnectManager.NetworkListener {
    public final DeviceMaintenanceActivity activity;

    public NetworkInfoPrintListener(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new PrintNetworkInfoTask(this)).start();
    }
}

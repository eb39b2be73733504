/*
 * Network listener for the nozzle test: each onNetworkChanged call starts NozzleTestTask on a new
 * thread, so the printer send does not run on the callback's thread.
 */
package app.printer.ops;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

public final class NozzleTestAction implements NetworkConnectManager.NetworkListener {

    public final DeviceMaintenanceActivity activity;

    public NozzleTestAction(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new NozzleTestTask(this)).start();
    }
}

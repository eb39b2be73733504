/*
 * Network listener for the nozzle splicing test: each onNetworkChanged call starts
 * NozzleSplicingTestTask on a new thread, which sends the test and opens the calibration dialog.
 */
package app.printer.ops;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

public final class NozzleSplicingTestAction implements NetworkConnectManager.NetworkListener {

    public final DeviceMaintenanceActivity activity;

    public NozzleSplicingTestAction(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new NozzleSplicingTestTask(this)).start();
    }
}

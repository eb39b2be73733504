/*
 * Starts a NozzleCleanTask on a new thread for each network callback; the task reaches the
 * activity's progress dialog and connector through the activity field.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.util.NetworkConnectManager;

public final class NozzleCleanConfirmListener implements NetworkConnectManager.NetworkListener {
    public final DeviceMaintenanceActivity activity;

    public NozzleCleanConfirmListener(DeviceMaintenanceActivity ctx){
        super();
        activity = ctx;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new NozzleCleanTask(this)).start();
    }

}

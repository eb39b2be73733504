/*
 * Reacts to a network change by fetching firmware upgrade details for one printer type and handing
 * the reply to FirmwareNameCallback.
 */
package app.printer.ops;

import app.util.ApiServiceFactory;
import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

public final class FirmwareNameQueryAction implements NetworkConnectManager.NetworkListener{
    public final String printerType;
    public final DeviceMaintenanceActivity activity;


    @Override
    public final void onNetworkChanged() {
        activity.apiService = ApiServiceFactory.getService();
        // The service is stored on the activity before use. The request is queued asynchronously
        // with enqueue, and this action is passed to the callback.
        activity.apiService.fetchUrl("xprinter/firmwareUpgrade?printerType=" + this.printerType)
                .enqueue(new FirmwareNameCallback(this));
    }

    public FirmwareNameQueryAction(DeviceMaintenanceActivity activity, String printerType) {
        this.activity = activity;
        this.printerType = printerType;
    }
}

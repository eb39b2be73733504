/*
 * Second step of the firmware upgrade: it reads device info from the printer on a background
 * thread, then releases the first activity.connector on the UI thread. For an X1100 or X1200 that
 * answers with code 0, it saves the firmware version and requests the network again with
 * FirmwareNameQueryAction, keeping the progress dialog open. Any other model, or a failed query,
 * closes the dialog and ends the flow with a toast or an error dialog.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import model.DeviceInfo;
import model.PrinterResult;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;

public final class NativeInfoQueryTask implements Runnable {

    public final FirmwareUpgradeAction action;

    public NativeInfoQueryTask(FirmwareUpgradeAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        String ip = AppConfig.printerIp;
        final PrinterResult result = PrinterQuery.queryDeviceInfo(ip);

        action.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connector is released before the field is reassigned below, so the first
                // manager's hold is not lost when the reference is overwritten.
                action.activity.connector.release();
                if(result.code == 0){
                    DeviceInfo deviceInfo = result.deviceInfo;
                    // The firmware version is kept and later parsed as the current version by
                    // FirmwareNameCallback.
                    action.activity.currentFirmwareVersion = deviceInfo.firmwareVersion;
                    String model = deviceInfo.productModel;
                    if("X1100".equals(model) || "X1200".equals(model)){
                        // The new manager's flag is true when Wi-Fi is connected and false
                        // otherwise. The manager is stored in activity.connector for
                        // FirmwareNameCallback to release.
                        action.activity.connector = NetworkConnectManager.isWifiConnected(action.activity) ? new NetworkConnectManager(action.activity, true) : new NetworkConnectManager(action.activity, false);
                        action.activity.connector.requestNetwork(new FirmwareNameQueryAction(action.activity, model));
                    } else {
                        DialogUtils.dismissDialog(action.activity.progressDialog);
                        DialogUtils.showToast(action.activity, action.activity.getString(R.string.no_upgrade_firmware));
                    }
                } else {    // 设备信息获取失败
                    DialogUtils.dismissDialog(action.activity.progressDialog);
                    if(result.code == -5){
                        DialogUtils.showToast(action.activity, action.activity.getString(R.string.query_native_info_fail));
                    } else {
                        DialogUtils.showErrorDialog(action.activity, action.activity.getString(R.string.printer_connect_failed), action.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            }
        });
    }
}

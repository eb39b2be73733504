/*
 * Dialog button handler that begins the firmware upgrade. It shows a loading dialog, stored in
 * activity.progressDialog, and requests the network with FirmwareUpgradeAction, so the rest of the
 * flow runs once the network is reported.
 */
package app.printer.ops;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

public final class FirmwareUpgradeClickListener implements DialogInterface.OnClickListener {

    public final DeviceMaintenanceActivity activity;

    public FirmwareUpgradeClickListener(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 向打印机节点发送请求，查询是否需要升级固件
        activity.progressDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.upgrading_firmware), activity.getString(R.string.upgrading_firmware_tip));
        // The manager is kept in activity.connector, so NativeInfoQueryTask can release it later.
        activity.connector = new NetworkConnectManager(activity, true);
        // progressDialog is assigned above, before the request starts, because the later steps of
        // this flow dismiss it.
        activity.connector.requestNetwork(new FirmwareUpgradeAction(activity));
    }
}

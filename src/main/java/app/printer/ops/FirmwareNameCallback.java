/*
 * Handles the server's reply to the firmware name request made for FirmwareNameQueryAction. The
 * body is read as the new firmware name, and its version is compared part by part with
 * activity.currentFirmwareVersion, which NativeInfoQueryTask stored. If the server version is
 * higher, it posts a firmwareUpgrade request with the printer type and hands the reply to
 * FirmwareUpgradeCallback. Every other outcome closes the progress dialog, shows a toast and
 * releases activity.connector.
 */
package app.printer.ops;

import android.text.TextUtils;
import android.util.Log;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public final class FirmwareNameCallback implements Callback<ResponseBody> {

    public final FirmwareNameQueryAction action;

    public FirmwareNameCallback(FirmwareNameQueryAction action) {
        this.action = action;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.isSuccessful()){
            String fwName = null;
            try {
                // If reading the body throws, fwName stays null, and the empty check below reports
                // the upgrade as failed.
                fwName = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(fwName)){
                Log.d("DeviceMaintenanceActivity", "fwName = "+fwName);
                String[] newVersion = action.activity.extractPrefix(fwName).split("\\.");
                // Both strings need at least three dot-separated numeric parts. Otherwise they
                // cannot be compared, and the upgrade is reported as failed.
                action.activity.currentFirmwareVersion = action.activity.extractPrefix(action.activity.currentFirmwareVersion);
                // currentFirmwareVersion was just overwritten with its extractPrefix result, so
                // the trimmed form stays in the activity afterwards.
                String[] currentVersion = action.activity.currentFirmwareVersion.split("\\.");
                // 按主、次、修订版本号依次比较
                boolean isNewer;
                try {
                    // && binds tighter than ||, so this reads: major lower, or major equal and
                    // minor lower, or both equal and revision lower. For current 1.2.3 and new
                    // 1.3.0 it is true through the minor test; for 2.0.0 and 1.9.9 it is false.
                    // Parts are read only as far as the short-circuit reaches, so current 2.0
                    // against new 1.5 gives false without touching index 2.
                    isNewer = Integer.parseInt(currentVersion[0]) < Integer.parseInt(newVersion[0])
                            || Integer.parseInt(currentVersion[0]) == Integer.parseInt(newVersion[0])
                            && Integer.parseInt(currentVersion[1]) < Integer.parseInt(newVersion[1])
                            || Integer.parseInt(currentVersion[0]) == Integer.parseInt(newVersion[0])
                            && Integer.parseInt(currentVersion[1]) == Integer.parseInt(newVersion[1])
                            && Integer.parseInt(currentVersion[2]) < Integer.parseInt(newVersion[2]);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    // The connector is released inside this branch because the return skips the
                    // release at the end of the method.
                    DialogUtils.dismissDialog(action.activity.progressDialog);
                    DialogUtils.showToast(action.activity, action.activity.getString(R.string.firmware_upgrade_failed));
                    action.activity.connector.release();
                    return;
                }
                if(isNewer) {  // 当前不是最新版本，需要发送升级固件指令
                    action.activity.apiService.postUrl("xprinter/firmwareUpgrade?printerType="+action.printerType).enqueue(new FirmwareUpgradeCallback(action.activity));
                    // The early return skips the release and dismiss below, so the progress dialog
                    // and activity.connector stay in place for the upgrade request.
                    return;
                } else {
                    // Equal versions also land here: 1.2.3 against 1.2.3 is not newer, so the
                    // firmware is reported as newest.
                    DialogUtils.dismissDialog(action.activity.progressDialog);
                    DialogUtils.showToast(action.activity, action.activity.getString(R.string.firmware_is_newest));
                }
            } else {    // 服务器没有返回新版本固件名称
                DialogUtils.dismissDialog(action.activity.progressDialog);
                DialogUtils.showToast(action.activity, action.activity.getString(R.string.firmware_upgrade_failed));
            }
        } else {
            Log.d("DeviceMaintenanceActivity", "server connect failed");
            DialogUtils.dismissDialog(action.activity.progressDialog);
            DialogUtils.showToast(action.activity, action.activity.getString(R.string.server_request_failed));
        }
        // Reached on every path except the upgrade path and an uncomparable version (released
        // above), so the network hold is released once.
        action.activity.connector.release();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A transport failure gets the same handling as a failed name read: the dialog is closed,
        // the failed toast is shown and the connector is released.
        Log.d("DeviceMaintenanceActivity", "download fw name fail : "+throwable.getMessage());
        DialogUtils.dismissDialog(action.activity.progressDialog);
        DialogUtils.showToast(action.activity, action.activity.getString(R.string.firmware_upgrade_failed));
        action.activity.connector.release();
    }
}

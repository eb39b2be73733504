package app.printer.ops;

import android.util.Log;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.util.DialogUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the firmware image from the server (a streamed body) and hands it to a worker thread
 * that pushes it to the printer. The progress dialog and activity.connector stay in place until
 * FirmwareSendResultTask, except on the failure paths here.
 */
public final class FirmwareUpgradeCallback implements Callback<ResponseBody> {

    public final DeviceMaintenanceActivity activity;

    public FirmwareUpgradeCallback(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful() && response.body() != null) {
            // a streamed body must be read off the main thread
            new Thread(new FirmwareSendTask(this, response.body())).start();
            return;
        }
        Log.d("DeviceMaintenanceActivity", "firmware download refused: " + response.code());
        DialogUtils.dismissDialog(activity.progressDialog);
        DialogUtils.showToast(activity, activity.getString(R.string.server_request_failed));
        activity.connector.release();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        Log.d("DeviceMaintenanceActivity", "download fw fail : " + throwable.getMessage());
        DialogUtils.dismissDialog(activity.progressDialog);
        DialogUtils.showToast(activity, activity.getString(R.string.firmware_upgrade_failed));
        activity.connector.release();
    }
}

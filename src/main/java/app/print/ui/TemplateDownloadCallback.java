package app.print.ui;

import android.util.Log;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TemplateDownloadCallback implements Callback<ResponseBody> {

    public final TemplatePrintActivity activity;
    public final String filePath;

    public TemplateDownloadCallback(TemplatePrintActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onResponse(
            Call<ResponseBody> call,
            Response<ResponseBody> response
    ) {
        // When response.isSuccessful() is true, the body is copied to filePath on a new thread so the file
        // I/O stays off the caller's thread.
        if (response.isSuccessful()) {
            Log.d("TemplatePrintActivity", "server connected and has file");
            new Thread(new DownloadFileTask(this, response)).start();
        } else {
            Log.d("TemplatePrintActivity", "server connect failed");
            // Failure path: close the loading dialog, tell the user, and release the network
            // hold.
            DialogUtils.dismissDialog(activity.loadingDialog);
            DialogUtils.showMessage(activity, activity.getString(R.string.server_request_failed));
            activity.networkManager.release();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Called with a Throwable. The message only reaches the log; the user sees the no-network
        // tip.
        Log.d("TemplatePrintActivity", "download fail :" + t.getMessage());
        DialogUtils.dismissDialog(activity.loadingDialog);
        DialogUtils.showMessage(activity, activity.getString(R.string.no_network_tips));
        activity.networkManager.release();
    }
}

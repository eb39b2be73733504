package app.print.ui;

import android.util.Log;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

public final class TemplateDownloadCallback implements m7.d<v6.b0_2> {

    public final TemplatePrintActivity activity;
    public final String filePath;

    public TemplateDownloadCallback(TemplatePrintActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void b(
            m7.b_2<v6.b0_2> call,
            m7.a0_2<v6.b0_2> response
    ) {
        // When response.a() is true, the body is copied to filePath on a new thread so the file
        // I/O stays off the caller's thread.
        if (response.a()) {
            Log.d("TemplatePrintActivity", "server connected and has file");
            new Thread(new DownloadFileTask(this, response)).start();
        } else {
            Log.d("TemplatePrintActivity", "server connect failed");
            // Failure path: close the loading dialog, tell the user, and reset the state so
            // printing can be retried.
            DialogUtils.dismissDialog(activity.loadingDialog);
            DialogUtils.showMessage(activity, activity.getString(R.string.server_request_failed));
            activity.printState.reset();
        }
    }

    @Override
    public void a(m7.b_2<v6.b0_2> call, Throwable t) {
        // Called with a Throwable. The message only reaches the log; the user sees the no-network
        // tip.
        Log.d("TemplatePrintActivity", "download fail :" + t.getMessage());
        DialogUtils.dismissDialog(activity.loadingDialog);
        DialogUtils.showMessage(activity, activity.getString(R.string.no_network_tips));
        activity.printState.reset();
    }
}

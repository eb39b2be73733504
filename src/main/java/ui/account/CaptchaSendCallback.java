/*
 * Handles the reply to a captcha request from CaptchaRequester, using the login activity's loading
 * dialog, connector and countdown fields. Each path dismisses the loading dialog and releases the
 * connector once. A success reply starts the resend countdown and disables the get-code view. Any
 * other reply, an unreadable body, a bad status or a transport failure shows an error message
 * instead.
 */
package ui.account;

import android.util.Log;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;

import java.io.IOException;

import app.util.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public final class CaptchaSendCallback implements Callback<ResponseBody> {

    public final CaptchaRequester owner;

    public CaptchaSendCallback(CaptchaRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        DialogUtils.dismissDialog(owner.activity.loadingDialog);
        DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.captcha_send_fail));
        owner.activity.connector.release();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        DialogUtils.dismissDialog(owner.activity.loadingDialog);
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String captchaSendResult = null;
                try {
                    // An IOException leaves the result null, which is reported as a send failure
                    // after the connector is released.
                    captchaSendResult = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                owner.activity.connector.release();
                if (captchaSendResult == null) {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.captcha_send_fail));
                    return;
                }
                Log.d("TAG", "captchaSendResult = " + captchaSendResult);
                // Success is detected by a substring match on the reply text.
                if (captchaSendResult.contains("验证码发送成功！")) {
                    Toast.makeText(owner.activity, R.string.captcha_send_success, Toast.LENGTH_SHORT).show();
                    // The timer, the countdown flag and the disabled view together keep the user
                    // from requesting another code while the countdown runs.
                    owner.activity.captchaTimer.start();
                    owner.activity.isCountingDown = true;
                    owner.activity.getCodeView.setEnabled(false);
                } else {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.captcha_send_fail));
                }
                return;
            }
        }
        // Reached for a non-2xx status or a null body.
        DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.server_request_failed));
        owner.activity.connector.release();
    }

}

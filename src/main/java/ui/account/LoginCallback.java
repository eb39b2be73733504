/*
 * Handles the reply to a phone-and-captcha login sent by LoginRequester, using the login
 * activity's loading dialog and connector. Every path dismisses the dialog and releases the
 * connector once. On success the phone number captured at send time is saved and returned to the
 * caller as the phone_number extra with RESULT_OK, and the login screen finishes. Otherwise the
 * reply text is matched against known error phrases to pick a message.
 */
package ui.account;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;

import java.io.IOException;

import app.util.DialogUtils;
import app.util.SharedPreferencesHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public final class LoginCallback implements Callback<ResponseBody> {

    public final LoginRequester owner;
    /**
     * Holds the number as typed when the request was enqueued, so edits made while waiting don't
     * change what is saved.
     */
    public final String phoneNumber;

    public LoginCallback(LoginRequester owner, String phoneNumber) {
        this.owner = owner;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        DialogUtils.dismissDialog(owner.activity.loadingDialog);
        DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.login_fail));
        owner.activity.connector.release();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        DialogUtils.dismissDialog(owner.activity.loadingDialog);
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String loginResult = null;
                try {
                    // On IOException loginResult stays null and the generic login failure is
                    // shown.
                    loginResult = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                owner.activity.connector.release();
                if (loginResult == null) {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.login_fail));
                    return;
                }
                Log.d("TAG", "loginResult = " + loginResult);
                // Every outcome is chosen by substring matching on the raw reply.
                if (loginResult.contains("登录成功！")) {
                    Toast.makeText(owner.activity, R.string.login_success, Toast.LENGTH_SHORT).show();
                    SharedPreferencesHelper.putValue(owner.activity, "sp_phone_number", phoneNumber);
                    Intent intent = new Intent();
                    intent.putExtra("phone_number", phoneNumber);
                    owner.activity.setResult(Activity.RESULT_OK, intent);
                    owner.activity.finish();
                } else {
                    // Zero means that no known error phrase matched. The checks run in order, so a
                    // reply holding several phrases gets the first one's message; the phone format
                    // error wins over the captcha format error.
                    int errorMessageId = 0;
                    if (loginResult.contains("手机号格式错误！")) {
                        errorMessageId = R.string.phone_number_format_error;
                    } else if (loginResult.contains("验证码格式错误！")) {
                        errorMessageId = R.string.captcha_format_error;
                    } else if (loginResult.contains("验证码已过期！")) {
                        errorMessageId = R.string.captcha_expired;
                    }
                    DialogUtils.showMessage(owner.activity, errorMessageId == 0 ?
                            owner.activity.getString(R.string.login_fail) :
                            owner.activity.getString(errorMessageId));
                }
                return;
            }
        }
        // Reached for a non-2xx status or a null body.
        DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.server_request_failed));
        owner.activity.connector.release();
    }

}

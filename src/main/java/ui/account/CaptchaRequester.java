/*
 * Sends a captcha request for the phone number in the login screen's input when the network
 * manager calls back, and passes the reply to CaptchaSendCallback.
 */
package ui.account;

import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;

import app.util.NetworkConnectManager;

public final class CaptchaRequester implements NetworkConnectManager.NetworkListener {

    public final LoginActivity activity;

    public CaptchaRequester(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkChanged() {
        // Read at callback time, so the current input text is what gets sent.
        String phoneNumber = activity.phoneNumberInput.getText().toString();
        activity.apiService.sendCaptcha(phoneNumber).enqueue(new CaptchaSendCallback(this));
    }

}

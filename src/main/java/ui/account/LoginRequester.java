/*
 * Sends a login request with the phone number and captcha currently in the login screen's inputs
 * when the network manager calls back.
 */
package ui.account;

import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;

import app.util.NetworkConnectManager;

public final class LoginRequester implements NetworkConnectManager.NetworkListener {

    public final LoginActivity activity;

    public LoginRequester(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkChanged() {
        String phoneNumber = activity.phoneNumberInput.getText().toString();
        String captcha = activity.verifyCodeInput.getText().toString();
        // The phone number is passed on too, so the callback saves exactly the number that was
        // sent.
        activity.apiService.loginByPhone(phoneNumber, captcha).enqueue(new LoginCallback(this, phoneNumber));
    }

}

/*
 * Phone-number and SMS-code login screen. Text watchers enable the get-code view at 11 phone
 * digits and the login button at 11 digits plus a 6-character code. Tapping get-code starts a
 * CaptchaRequester network request, and captchaTimer drives a one-minute resend countdown. Login
 * proceeds through startLogin only when the privacy box is checked; otherwise an agreement dialog
 * appears. Both requests store their loading dialog and network manager in this activity's public
 * fields, where the requesters receive the activity.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import ui.account.CaptchaRequester;
import ui.account.LoginRequester;
import ui.account.UserAgreementSpan;
import ui.account.PrivacyPolicySpan;
import ui.account.DialogDismissListener;
import ui.account.AgreeCheckListener;

import popup.AgreementDialog;

import app.util.ApiServiceFactory;
import app.util.DialogUtils;
import app.util.NetworkConnectManager;
import app.util.RationaleDialogs;

import androidx.appcompat.app.ActionBar;
import base.BaseActivity;

public class LoginActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public ApiServiceFactory.AuthApi apiService;
    /**
     * Replaced on every captcha or login request, so it always refers to the most recent manager.
     */
    public NetworkConnectManager connector;
    public EditText phoneNumberInput, verifyCodeInput;
    public TextView getCodeView;
    public CheckBox privacyCheckBox;
    /**
     * Also replaced on each request; the requester for that request works through this field.
     */
    public Dialog loadingDialog;
    public CountDownTimer captchaTimer;
    /**
     * Cleared when the countdown finishes; while true the phone watcher forces the get-code view
     * off.
     */
    public boolean isCountingDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        phoneNumberInput = findViewById(R.id.et_phone_number);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        getCodeView = findViewById(R.id.tv_get_code);
        final Button loginButton = findViewById(R.id.btn_login);
        privacyCheckBox = findViewById(R.id.checkbox_privacy);
        TextView privacyAgreement = findViewById(R.id.tv_privacy);
        apiService = ApiServiceFactory.getService();

        // Counts down 60,000 ms in 1,000 ms ticks.
        captchaTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns milliseconds into whole seconds, e.g. 59,400 becomes 59.
                millisUntilFinished /= 1000;
                getCodeView.setText(getString(R.string.captcha_resend, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                isCountingDown = false;
                getCodeView.setText(R.string.captcha_retrieve);
                // The resend view is re-enabled only if the phone field still holds exactly 11
                // characters.
                if (phoneNumberInput.getText().length() == 11) {
                    getCodeView.setEnabled(true);
                }
            }
        };

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog = DialogUtils.showLoadingDialog(LoginActivity.this, getString(R.string.captcha_sending));
                loadingDialog.setCancelable(false);
                NetworkConnectManager connectManager;
                if (NetworkConnectManager.isWifiConnected(LoginActivity.this)) {
                    connectManager = new NetworkConnectManager(LoginActivity.this, true);
                } else {
                    connectManager = new NetworkConnectManager(LoginActivity.this, false);
                }
                connector = connectManager;
                // The requester gets the activity itself, so it reaches loadingDialog and
                // connector through the fields set just above.
                connector.requestNetwork(new CaptchaRequester(LoginActivity.this));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked box blocks login and shows the agreement dialog; agreeing goes on
                // through AgreeCheckListener.
                if (privacyCheckBox.isChecked()) {
                    startLogin(LoginActivity.this);
                } else {
                    AgreementDialog dialog = new AgreementDialog(LoginActivity.this, 1);
                    TextView tvNote = dialog.findViewById(R.id.tv_note);
                    TextView tvPrivacyTips = dialog.findViewById(R.id.tv_privacy_tips);
                    TextView btnExit = dialog.findViewById(R.id.btn_exit);
                    TextView btnEnter = dialog.findViewById(R.id.btn_enter);
                    dialog.show();
                    tvNote.setText(R.string.agreement_confirm);

                    String noteString = getResources().getString(R.string.agreement_confirm_tips);
                    String agreeString = getResources().getString(R.string.user_agreement);
                    String privacyString = getResources().getString(R.string.privacy_policy);
                    // Both phrases must appear in the note text: indexOf returns -1 otherwise, and
                    // setSpan rejects a negative start.
                    int agreementStart = noteString.indexOf(agreeString);
                    int privacyStart = noteString.indexOf(privacyString);

                    SpannableString spannableString = new SpannableString(noteString);
                    spannableString.setSpan(new UserAgreementSpan(LoginActivity.this), agreementStart, agreementStart + agreeString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new PrivacyPolicySpan(LoginActivity.this), privacyStart, privacyStart + privacyString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), agreementStart, agreementStart + agreeString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), privacyStart, privacyStart + privacyString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    // A transparent highlight hides the tint that would otherwise flash over a
                    // tapped link.
                    tvPrivacyTips.setHighlightColor(Color.TRANSPARENT);
                    // Without LinkMovementMethod the ClickableSpans would not receive taps.
                    tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
                    tvPrivacyTips.setText(spannableString);

                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    Point deviceSize = RationaleDialogs.getScreenSize(LoginActivity.this);
                    // The dialog takes 80% of the screen width, e.g. 1080 px gives 864 px.
                    lp.width = (int) (deviceSize.x * 0.80);
                    dialog.getWindow().setAttributes(lp);

                    btnExit.setOnClickListener(new DialogDismissListener(dialog));
                    btnEnter.setOnClickListener(new AgreeCheckListener(LoginActivity.this, dialog));
                }
            }
        });

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The get-code view depends only on an 11-character phone number; login also needs
                // a 6-character code.
                int textLength = editable.length();
                int verifyCodeLength = verifyCodeInput.getText().length();
                if (textLength == 11 && verifyCodeLength == 6) {
                    getCodeView.setEnabled(true);
                    loginButton.setEnabled(true);
                } else if (textLength == 11) {
                    getCodeView.setEnabled(true);
                    loginButton.setEnabled(false);
                } else {
                    getCodeView.setEnabled(false);
                    loginButton.setEnabled(false);
                }

                // Applied last so a running countdown overrides the enable above.
                if (isCountingDown) {
                    getCodeView.setEnabled(false);
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the phone watcher so login is enabled whichever field is completed last.
                int verifyCodeLength = editable.length();
                int textLength = phoneNumberInput.getText().length();

                if (verifyCodeLength == 6 && textLength == 11) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        String accountTipString = getString(R.string.privacy_read);
        String accountString = getString(R.string.user_agreement);
        String privacyString = getString(R.string.privacy_policy);
        // Same rule as in the agreement dialog: both phrases must occur in privacy_read, or the
        // spans get a negative start.
        int accountStringStart = accountTipString.indexOf(accountString);
        int privacyStringStart = accountTipString.indexOf(privacyString);

        SpannableString spannableString = new SpannableString(accountTipString);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent accountInfoIntent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(accountInfoIntent);
            }
        }, accountStringStart, accountStringStart + accountString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent privacyPolicyIntent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(privacyPolicyIntent);
            }
        }, privacyStringStart, privacyStringStart + privacyString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), accountStringStart, accountStringStart + accountString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), privacyStringStart, privacyStringStart + privacyString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyAgreement.setHighlightColor(Color.TRANSPARENT);
        privacyAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        privacyAgreement.setText(spannableString);
    }

    /**
     * Static and given the activity, so it can be called from the agreement listener as well as
     * the login button; it stores the dialog and manager on the activity for LoginRequester to
     * use.
     */
    public static void startLogin(final LoginActivity activity) {
        activity.loadingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.logging_in));
        activity.loadingDialog.setCancelable(false);
        NetworkConnectManager connectManager;
        if (NetworkConnectManager.isWifiConnected(activity)) {
            connectManager = new NetworkConnectManager(activity, true);
        } else {
            connectManager = new NetworkConnectManager(activity, false);
        }
        activity.connector = connectManager;
        activity.connector.requestNetwork(new LoginRequester(activity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from touching the views of a
        // destroyed activity.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}

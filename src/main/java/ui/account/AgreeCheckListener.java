package ui.account;

import android.view.View;

import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;

import popup.AgreementDialog;

/**
 * Accepts the user agreements when the view is clicked.
 */
public final class AgreeCheckListener implements View.OnClickListener {

    /**
     * The login activity to update with agreement status.
     */
    public final LoginActivity activity;

    /**
     * The agreement dialog to be dismissed.
     */
    public final AgreementDialog dialog;

    /**
     * Constructs an AgreeCheckListener for the specified activity and dialog.
     *
     * @param activity The login activity
     * @param dialog The agreement dialog
     */
    public AgreeCheckListener(LoginActivity activity, AgreementDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog, checks the privacy box, and triggers login.
     *
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
        // The box is checked before startLogin is called, so it already shows the agreement
        // accepted when login begins. The dialog is closed first so it does not stay over the
        // login flow.
        dialog.dismiss();
        activity.privacyCheckBox.setChecked(true);
        LoginActivity.startLogin(activity);
    }

}

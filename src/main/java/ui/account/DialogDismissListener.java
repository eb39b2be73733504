package ui.account;

import android.view.View;

import popup.AgreementDialog;

/**
 * Dismisses the dialog when the view is clicked.
 */
public final class DialogDismissListener implements View.OnClickListener {

    /**
     * The dialog to be dismissed.
     */
    public final AgreementDialog dialog;

    /**
     * Constructs a DialogDismissListener for the specified dialog.
     *
     * @param dialog The dialog to dismiss
     */
    public DialogDismissListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog.
     *
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
        // Only dismisses. Unlike AgreeCheckListener, it leaves the privacy checkbox unchanged and
        // starts no login.
        dialog.dismiss();
    }

}

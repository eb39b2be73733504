/*
 * Closes the given agreement dialog on a click and does nothing else; the clicked view is ignored.
 */
package ui.account;

import android.view.View;

import popup.AgreementDialog;

public final class CancelClickListener implements View.OnClickListener {

    public final AgreementDialog dialog;

    public CancelClickListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}

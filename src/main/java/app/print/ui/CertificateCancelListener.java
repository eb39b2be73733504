/*
 * Click handler that cancels the certificate add screen's bottom sheet dialog.
 */
package app.print.ui;

import android.view.View;

import com.jalleno.cattleprinter.ui.CertificateAddActivity;

public final class CertificateCancelListener implements View.OnClickListener {

    public final CertificateAddActivity activity;

    public CertificateCancelListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.bottomSheetDialog.cancel();
    }

}

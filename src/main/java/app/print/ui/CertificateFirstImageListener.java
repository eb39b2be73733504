/*
 * Handles a click on the first certificate image. It marks the first certificate as the one being
 * chosen, then opens a single-choice list for combination certificates or the bottom sheet for any
 * other type.
 */
package app.print.ui;

import android.util.Log;
import android.view.View;

import com.jalleno.cattleprinter.ui.CertificateAddActivity;

public final class CertificateFirstImageListener implements View.OnClickListener {

    public final CertificateAddActivity activity;

    public CertificateFirstImageListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.d("CertificateAddActivity", "Click firstCerImageView");
        // Recorded on the activity before either dialog opens, for the handlers that run from
        // those dialogs.
        activity.isFirstCert = true;
        if ("combination_certificate".equals(activity.certificateType)) {
            // The list is preselected at firstCheckedIndex, and a pick is handled by
            // CertificateAddChoiceListener.
            activity.firstChoiceDialogBuilder.setSingleChoiceItems(
                    activity.firstChoiceNames,
                    activity.firstCheckedIndex,
                    new CertificateAddChoiceListener(activity)
            ).show();
        } else {
            activity.bottomSheetDialog.show();
        }
    }

}

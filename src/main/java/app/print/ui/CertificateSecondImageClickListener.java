/*
 * A tap on the second certificate image marks the second slot as the one being filled. For
 * combination certificates it first asks which kind of document goes there; for other types it
 * opens the bottom sheet directly.
 */
package app.print.ui;

import android.util.Log;
import android.view.View;

import com.jalleno.cattleprinter.ui.CertificateAddActivity;

public final class CertificateSecondImageClickListener implements View.OnClickListener {

    public final CertificateAddActivity activity;

    public CertificateSecondImageClickListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.d("CertificateAddActivity", "Click secondCerImageView");
        // Cleared before either dialog opens, so both branches see the second slot as active.
        activity.isFirstCert = false;
        // Combination certificates pick the second document's kind first, with secondCheckedIndex
        // preselected. Other types open the bottom sheet.
        if ("combination_certificate".equals(activity.certificateType)) {
            // CertificateRatioChoiceListener stores the pick and its ratio and then shows the
            // bottom sheet too, so both branches end at the same sheet.
            activity.secondChoiceDialogBuilder.setSingleChoiceItems(
                    activity.secondChoiceNames,
                    activity.secondCheckedIndex,
                    new CertificateRatioChoiceListener(activity)
            ).show();
        } else {
            activity.bottomSheetDialog.show();
        }
    }

}

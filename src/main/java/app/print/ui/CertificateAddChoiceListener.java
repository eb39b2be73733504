package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.CertificateAddActivity;

/**
 * Single-choice list of the combination's first slot. Every entry is an ID-card-size document, so
 * only the pending index is kept; onNewIntent makes it the checked one once a photo arrives.
 */
public final class CertificateAddChoiceListener implements DialogInterface.OnClickListener {
    public final CertificateAddActivity activity;

    public CertificateAddChoiceListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.firstPendingIndex = which;
        dialog.dismiss();
        activity.bottomSheetDialog.show();
    }
}

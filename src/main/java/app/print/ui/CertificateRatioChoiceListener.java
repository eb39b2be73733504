package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.CertificateAddActivity;

/**
 * Single-choice list of the combination's second slot (R.array.combination_certificate2_names:
 * 0 household registration book, 1 motor vehicle certificate). The choice sets the ratio used for
 * the capture frame, the crop and the printed size.
 */
public final class CertificateRatioChoiceListener implements DialogInterface.OnClickListener {
    public final CertificateAddActivity activity;

    public CertificateRatioChoiceListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.secondPendingIndex = which;
        // The same ratios the single-type screens use for these two documents.
        activity.aspectRatio = which == 0 ? 1.3619047F : 1.4666667F;
        dialog.dismiss();
        activity.bottomSheetDialog.show();
    }
}

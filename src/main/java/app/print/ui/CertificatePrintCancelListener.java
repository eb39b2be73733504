package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.CertificatePrintActivity;

public final class CertificatePrintCancelListener implements DialogInterface.OnClickListener {
    public final CertificatePrintActivity activity;

    public CertificatePrintCancelListener(CertificatePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Declining the print hands the network hold back without starting a print task.
        this.activity.networkManager.release();
    }
}

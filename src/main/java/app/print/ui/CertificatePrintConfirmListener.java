package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.CertificatePrintActivity;

public final class CertificatePrintConfirmListener implements DialogInterface.OnClickListener {
    public final CertificatePrintActivity activity;

    public CertificatePrintConfirmListener(CertificatePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming starts the print; the network hold stays with the print task.
        CertificatePrintActivity.startPrinterConnection(this.activity);
    }
}

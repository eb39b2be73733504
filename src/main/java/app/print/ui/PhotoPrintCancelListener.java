package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PhotoPrintActivity;

public final class PhotoPrintCancelListener implements DialogInterface.OnClickListener {
    public final PhotoPrintActivity activity;

    public PhotoPrintCancelListener(PhotoPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Declining the print hands networkManager back without starting a print task.
        this.activity.networkManager.release();
    }
}

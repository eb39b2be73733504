package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PhotoPrintActivity;

public final class PhotoPrintConfirmListener implements DialogInterface.OnClickListener {
    public final PhotoPrintActivity activity;

    public PhotoPrintConfirmListener(PhotoPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming starts the print task; unlike the cancel listener, networkManager is not released
        // here.
        PhotoPrintActivity.startPrintTask(this.activity);
    }
}

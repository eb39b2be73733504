package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.AlbumPrintActivity;

/**
 * Print button of the album's low-ink dialog: starts the print job. The network stays held for it.
 */
public final class PrintClickListener implements DialogInterface.OnClickListener {
    public final AlbumPrintActivity activity;

    public PrintClickListener(AlbumPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlbumPrintActivity.showConnectingDialog(this.activity);
    }
}

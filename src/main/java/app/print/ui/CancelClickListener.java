package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.AlbumPrintActivity;

/**
 * Cancel button of the album's low-ink dialog: releases the network without printing.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final AlbumPrintActivity activity;

    public CancelClickListener(AlbumPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.networkManager.release();
    }
}

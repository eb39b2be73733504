/*
 * Closes the StandardSizeActivity's sheetDialog by calling cancel on it when the bound view is
 * clicked, and keeps no state of its own.
 */
package app.print.ui;

import android.view.View;

import com.jalleno.cattleprinter.ui.StandardSizeActivity;

public final class CancelSheetClickListener implements View.OnClickListener {

    public final StandardSizeActivity activity;

    public CancelSheetClickListener(StandardSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sheetDialog.cancel();
    }

}

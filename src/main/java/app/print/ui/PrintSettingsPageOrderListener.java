/*
 * Handles a pick in the page-order list. The index is kept in pageOrderIndex and its label from
 * pageOrderValues goes into settings row index. The dialog is then closed and the list redrawn.
 */
package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsPageOrderListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsPageOrderListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pageOrderIndex = which;
        // which must be a valid index into pageOrderValues.
        activity.settingValues[index] = activity.pageOrderValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

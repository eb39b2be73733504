/*
 * Handles a pick in the output-order list. The index is kept in outputOrderIndex and its label
 * from outputOrderValues goes into settings row index. The dialog is then closed and the list
 * redrawn.
 */
package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsOutputOrderListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsOutputOrderListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.outputOrderIndex = which;
        // which must be a valid index into outputOrderValues.
        activity.settingValues[index] = activity.outputOrderValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

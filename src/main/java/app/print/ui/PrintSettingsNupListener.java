/*
 * Applies a choice from the settings dialog opened for row index by storing the chosen nup value.
 * For any choice but the first it also resets the direction to its first value in settings row 4,
 * then dismisses the dialog and refreshes the list.
 */
package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsNupListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsNupListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.nupIndex = which;
        activity.settingValues[index] = activity.nupValues[which];
        // Choice 0 leaves the direction as it was.
        if (which != 0) {
            activity.directionIndex = 0;
            activity.settingValues[4] = activity.directionValues[0];
        }
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

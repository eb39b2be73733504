/*
 * Applies a quality choice and ties paper type, paper size and settings row 11 to it. Choice 3
 * sets paper type 1, paper size 4 and row 11 to "true". Any other choice resets type and size to
 * index 0 and row 11 to "false", which undoes an earlier choice 3.
 */
package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsQualityListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsQualityListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.qualityIndex = which;
        activity.settingValues[index] = activity.qualityValues[which];
        if (which == 3) {
            activity.paperTypeIndex = 1;
            activity.settingValues[2] = activity.paperTypeValues[1];
            activity.paperSizeIndex = 4;
            activity.settingValues[3] = activity.paperSizeValues[4];
            activity.settingValues[11] = String.valueOf(true);
        } else {
            activity.paperTypeIndex = 0;
            activity.settingValues[2] = activity.paperTypeValues[0];
            activity.paperSizeIndex = 0;
            activity.settingValues[3] = activity.paperSizeValues[0];
            activity.settingValues[11] = String.valueOf(false);
        }
        // Rows 2, 3 and 11 may have changed as well, so the whole list is refreshed after the
        // dialog closes.
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

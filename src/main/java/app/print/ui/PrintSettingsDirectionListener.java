package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsDirectionListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsDirectionListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * Writes the chosen paper direction. which indexes directionValues, and the label goes into settings
     * row index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.directionIndex = which;
        activity.settingValues[index] = activity.directionValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

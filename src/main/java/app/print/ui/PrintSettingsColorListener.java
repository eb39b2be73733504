package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsColorListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsColorListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * Writes the chosen print colour. which indexes colorValues, and the label goes into settings
     * row index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.colorIndex = which;
        activity.settingValues[index] = activity.colorValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

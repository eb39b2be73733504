package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsRangeListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsRangeListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * Writes the chosen print range. which indexes rangeValues, and the label goes into settings
     * row index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.rangeIndex = which;
        activity.settingValues[index] = activity.rangeValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

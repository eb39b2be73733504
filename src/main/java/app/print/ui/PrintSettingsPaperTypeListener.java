package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsPaperTypeListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsPaperTypeListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * Writes the chosen paper type. which indexes paperTypeValues, and the label goes into settings
     * row index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.paperTypeIndex = which;
        activity.settingValues[index] = activity.paperTypeValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsPaperSizeListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final int index;

    public PrintSettingsPaperSizeListener(PrintSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * Writes the chosen paper size. which indexes paperSizeValues, and the label goes into settings
     * row index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.paperSizeIndex = which;
        activity.settingValues[index] = activity.paperSizeValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}

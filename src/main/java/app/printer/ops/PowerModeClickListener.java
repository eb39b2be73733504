/*
 * Handles a pick in the sleep-time list by storing the picked position and its label on the
 * activity. Nothing is sent to the printer here; SetPowerTask later reads selectedIndex when the
 * settings are written.
 */
package app.printer.ops;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.settings.PowerSettingsActivity;

/**
 * Click listener for the sleep time selection dialog.
 */
public final class PowerModeClickListener implements DialogInterface.OnClickListener {
    public final PowerSettingsActivity activity;

    public PowerModeClickListener(PowerSettingsActivity ctx){
        super();
        activity=ctx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex=which;
        activity.summaries[1]=activity.screenOffValues[which];
        dialog.dismiss();
        activity.settingsAdapter.notifyDataSetChanged();
    }
}

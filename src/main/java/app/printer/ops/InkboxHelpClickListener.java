package app.printer.ops;

import android.content.Intent;
import android.view.View;

import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;
import com.jalleno.cattleprinter.ui.settings.InkboxCorrectHelpActivity;

/**
 * Opens the calibration help screen. It leaves the splicing dialog open and activity.connector
 * held.
 */
public final class InkboxHelpClickListener implements View.OnClickListener {

    public final DeviceMaintenanceActivity activity;

    public InkboxHelpClickListener(DeviceMaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, InkboxCorrectHelpActivity.class));
    }
}

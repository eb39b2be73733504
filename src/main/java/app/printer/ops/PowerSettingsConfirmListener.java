/*
 * Starts a PowerSettingsQueryTask on its own thread for each network callback, passing itself so
 * the task can reach the activity to update and the helper to release.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.PowerSettingsActivity;

import app.util.NetworkConnectManager;

/**
 * Confirm listener that starts the power settings query.
 */
public final class PowerSettingsConfirmListener implements NetworkConnectManager.NetworkListener {
    public final PowerSettingsActivity activity;
    public final NetworkConnectManager helper;

    public PowerSettingsConfirmListener(PowerSettingsActivity ctx,NetworkConnectManager networkConnectManager){
        super();
        activity=ctx;
        helper=networkConnectManager;
    }
    @Override
    public final void onNetworkChanged() {
        new Thread(new PowerSettingsQueryTask(this)).start();
    }
}

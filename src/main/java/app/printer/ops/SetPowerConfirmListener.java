/*
 * Starts a SetPowerTask on its own thread for each network callback, passing itself so the task
 * can reach the activity's chosen values and the helper to release.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.PowerSettingsActivity;

import app.util.NetworkConnectManager;

public final class SetPowerConfirmListener implements NetworkConnectManager.NetworkListener {
    public final PowerSettingsActivity activity;
    public final NetworkConnectManager helper;

    public SetPowerConfirmListener(PowerSettingsActivity ctx,NetworkConnectManager networkConnectManager){
        super();
        activity=ctx;
        helper=networkConnectManager;
    }
    @Override
    public final void onNetworkChanged() {
        new Thread(new SetPowerTask(this)).start();
    }
}

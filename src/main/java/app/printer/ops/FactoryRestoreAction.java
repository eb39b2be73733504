/*
 * Network listener for the factory restore. When NetworkConnectManager calls onNetworkChanged, it
 * starts FactoryRestoreTask on a new thread and keeps the activity and loader for that task to
 * use.
 */
package app.printer.ops;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.SystemSettingsActivity;

public final class FactoryRestoreAction implements NetworkConnectManager.NetworkListener {

    public final NetworkConnectManager loader;
    public final SystemSettingsActivity activity;

    public FactoryRestoreAction(SystemSettingsActivity activity, NetworkConnectManager loader) {
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new FactoryRestoreTask(this)).start();
    }
}

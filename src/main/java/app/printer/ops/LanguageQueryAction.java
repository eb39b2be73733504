/*
 * Network listener for reading the printer language. When onNetworkChanged is called, it starts
 * LanguageQueryTask on a new thread and passes on the activity and the manager that the task
 * releases when done.
 */
package app.printer.ops;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.SystemSettingsActivity;

public final class LanguageQueryAction implements NetworkConnectManager.NetworkListener {

    public final NetworkConnectManager loader;
    public final SystemSettingsActivity activity;

    public LanguageQueryAction(SystemSettingsActivity activity, NetworkConnectManager loader) {
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new LanguageQueryTask(this)).start();
    }
}

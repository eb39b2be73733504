/*
 * Network listener that carries one language change. It holds the chosen index and the manager
 * LanguageChoiceListener created, and each onNetworkChanged call runs SetLanguageTask on a new
 * thread, which releases that manager when done.
 */
package app.printer.ops;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.SystemSettingsActivity;

public final class SetLanguageAction implements NetworkConnectManager.NetworkListener {

    public final SystemSettingsActivity activity;
    public final NetworkConnectManager loader;
    public final int language;
    public SetLanguageAction(SystemSettingsActivity activity, int language, NetworkConnectManager loader) {
        this.activity = activity;
        this.language = language;
        this.loader = loader;
    }

    @Override
    public void onNetworkChanged() {
        new Thread(new SetLanguageTask(this)).start();
    }
}

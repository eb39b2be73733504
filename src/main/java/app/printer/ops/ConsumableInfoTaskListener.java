/*
 * Network listener that, on each change callback, starts a ConsumableQueryTask on a new thread and
 * passes itself, so the task can reach the activity, dialog and network manager held here.
 */
package app.printer.ops;

import android.app.Dialog;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.ConsumableInfoActivity;

public final class ConsumableInfoTaskListener implements NetworkConnectManager.NetworkListener {
    public final ConsumableInfoActivity activity;
    public final Dialog dialog;
    public final NetworkConnectManager networkManager;

    public ConsumableInfoTaskListener(ConsumableInfoActivity activity, Dialog dialog, NetworkConnectManager networkManager) {
        this.activity = activity;
        this.dialog = dialog;
        this.networkManager = networkManager;
    }

    @Override
    public final void onNetworkChanged() {
        // Each callback starts its own thread and task, so repeated callbacks lead to separate,
        // concurrent queries.
        new Thread(new ConsumableQueryTask(this)).start();
    }
}

/*
 * Network listener for MachineInfoActivity that, on each change callback, starts
 * MachineInfoQueryTask on a new thread, holding the activity, progress dialog and network manager
 * that the task later dismisses and releases on the UI thread.
 */
package app.printer.ops;

import android.app.Dialog;

import app.util.NetworkConnectManager;

import com.jalleno.cattleprinter.ui.settings.MachineInfoActivity;

public final class MachineInfoTaskListener implements NetworkConnectManager.NetworkListener {
    public final MachineInfoActivity activity;
    public final Dialog dialog;
    public final NetworkConnectManager networkManager;

    public MachineInfoTaskListener(MachineInfoActivity activity, Dialog dialog, NetworkConnectManager networkManager) {
        this.activity = activity;
        this.dialog = dialog;
        this.networkManager = networkManager;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new MachineInfoQueryTask(this)).start();
    }
}

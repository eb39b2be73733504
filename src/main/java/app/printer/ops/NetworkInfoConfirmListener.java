/*
 * Hands the network-ready callback to a NetworkInfoQueryTask on a new thread. It carries the
 * activity, dialog and helper that the task later updates, dismisses and releases.
 */
package app.printer.ops;

import android.app.Dialog;

import com.jalleno.cattleprinter.ui.settings.NetworkInfoActivity;

import app.util.NetworkConnectManager;

public final class NetworkInfoConfirmListener implements NetworkConnectManager.NetworkListener {
    public final NetworkInfoActivity activity;
    public final Dialog dialog;
    public final NetworkConnectManager helper;

    public NetworkInfoConfirmListener(NetworkInfoActivity ctx,Dialog dialog,NetworkConnectManager networkHelper){
        super();
        activity=ctx;
        this.dialog=dialog;
        helper=networkHelper;
    }

    @Override
    public final void onNetworkChanged() {
        // Each callback starts its own thread, so the printer query runs off the thread that
        // delivered the callback.
        new Thread(new NetworkInfoQueryTask(this)).start();
    }

}

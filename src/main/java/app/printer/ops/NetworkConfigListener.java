package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;

import app.util.NetworkConnectManager;

/**
 * Each network callback starts a NetworkConfigTask on a new thread. The task reads the password
 * and manager from here.
 */
public final class NetworkConfigListener implements NetworkConnectManager.NetworkListener {
    public final NetworkConfigActivity activity;
    public final String password;
    public final NetworkConnectManager taskDialog;

    public NetworkConfigListener(NetworkConfigActivity a, String pwd, NetworkConnectManager dialog) {
        this.activity = a;
        this.password = pwd;
        this.taskDialog = dialog;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new NetworkConfigTask(this)).start();
    }
}

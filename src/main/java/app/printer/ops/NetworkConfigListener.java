/*
 * Network listener for NetworkConfigActivity that, on each change callback, starts
 * NetworkConfigTask on a new thread; it carries the password and network manager, while the task
 * reads the SSID from the activity when it runs.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;

import app.util.NetworkConnectManager;

public final class NetworkConfigListener implements NetworkConnectManager.NetworkListener {
    public final NetworkConfigActivity activity;
    public final String password;
    public final NetworkConnectManager networkManager;

    public NetworkConfigListener(NetworkConfigActivity activity, String password,
                                 NetworkConnectManager networkManager) {
        this.activity = activity;
        this.password = password;
        this.networkManager = networkManager;
    }

    @Override
    public final void onNetworkChanged() {
        new Thread(new NetworkConfigTask(this)).start();
    }
}

/*
 * Asks the system for a Wi-Fi or a cellular network, chosen once by preferWifi, and binds the
 * whole process to that network while it is up. requestNetwork registers a callback that binds on
 * onAvailable, unbinds on onLost, and calls the optional listener on each of its three events.
 * release unregisters that callback and unbinds. isWifiConnected is a separate static check of the
 * currently active network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

public final class NetworkConnectManager {
    public final ConnectivityManager connectivityManager;
    public final boolean preferWifi;
    /**
     * Callback registered by the most recent requestNetwork call; null before any call and after
     * release.
     */
    public ConnectivityManager.NetworkCallback callback;
    /**
     * How long a request with a listener waits for the network before onUnavailable.
     */
    public static final int REQUEST_TIMEOUT_MS = 5000;

    /**
     * Carries no data, so a listener that needs the new state has to query it, for example through
     * isWifiConnected.
     */
    public interface NetworkListener {
        public void onNetworkChanged();
    }

    public NetworkConnectManager(Context context, boolean preferWifi) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.preferWifi = preferWifi;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // 获取当前活动网络
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        // 获取网络能力
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        // True only when the active network uses Wi-Fi and the system has validated it; a missing
        // service, active network or capabilities all give false.
        return networkCapabilities != null &&
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public final void release() {
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
            callback = null;
        }
        // Runs even when no callback is registered, so the process goes back to the default
        // network in any case.
        connectivityManager.bindProcessToNetwork(null);
    }

    public final void requestNetwork(NetworkListener listener) {
        // The request names a single transport type: preferWifi true asks for Wi-Fi only, false
        // for cellular only, with no fallback to the other.
        NetworkRequest networkRequest = preferWifi ? new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build() : new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d("NetworkConnectManager", "Network available");
                // Binding routes the process's new sockets over this network, even when another
                // network is the system default.
                connectivityManager.bindProcessToNetwork(network);
                if (listener != null) {
                    listener.onNetworkChanged();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.d("NetworkConnectManager", "Network lost");
                // Unbinding lets traffic fall back to the system default network.
                connectivityManager.bindProcessToNetwork(null);
                if (listener != null) {
                    listener.onNetworkChanged();
                }
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                // Leaves the process binding as it is.
                Log.d("NetworkConnectManager", "Network unavailable");
                if (listener != null) {
                    listener.onNetworkChanged();
                }
            }
        };
        this.callback = networkCallback;
        if (listener == null) {
            // Without a listener, the request waits for the network with no time limit. With a
            // listener, onUnavailable fires after REQUEST_TIMEOUT_MS when no such network comes up,
            // so the listener always hears back.
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        } else {
            connectivityManager.requestNetwork(networkRequest, networkCallback, REQUEST_TIMEOUT_MS);
        }
    }
}

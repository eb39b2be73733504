package standin.shadows;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Stands in for the device's connectivity service behind
 * ConnectivityManager.requestNetwork(request, callback, timeoutMs), which Robolectric's own shadow
 * only records. As on a device: when a connected network has every transport the request asks
 * for, the callback gets onAvailable(network) on the main looper; otherwise, after timeoutMs, the
 * request is released and the callback gets onUnavailable(). A callback unregistered first hears
 * nothing. Robolectric's default networks have Wi-Fi disconnected, so a Wi-Fi request times out
 * unless a test connects Wi-Fi (ShadowConnectivityManager.setNetworkInfo / addNetwork).
 * Enable with robolectric.properties "shadows=standin.shadows.ShadowTimedConnectivityManager".
 */
@Implements(ConnectivityManager.class)
public class ShadowTimedConnectivityManager extends ShadowConnectivityManager {

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
        super.requestNetwork(request, callback, timeoutMs);
        Handler handler = new Handler(Looper.getMainLooper());
        Network network = findNetwork(request);
        if (network != null) {
            handler.post(() -> {
                if (getNetworkCallbacks().contains(callback)) {
                    callback.onAvailable(network);
                }
            });
        } else {
            handler.postDelayed(() -> {
                if (getNetworkCallbacks().contains(callback)) {
                    unregisterNetworkCallback(callback);
                    callback.onUnavailable();
                }
            }, timeoutMs);
        }
    }

    private Network findNetwork(NetworkRequest request) {
        for (Network network : getAllNetworks()) {
            NetworkInfo info = getNetworkInfo(network);
            NetworkCapabilities capabilities = getNetworkCapabilities(network);
            if (info == null || !info.isConnected() || capabilities == null) {
                continue;
            }
            boolean matches = true;
            for (int transport : request.getTransportTypes()) {
                matches &= capabilities.hasTransport(transport);
            }
            if (matches) {
                return network;
            }
        }
        return null;
    }
}

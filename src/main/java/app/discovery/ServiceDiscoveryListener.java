/*
 * Reacts to NsdManager discovery callbacks. Each found service whose name starts with one of two
 * fixed prefixes is resolved, and the resolve callback adds the service's name and host address to
 * the shared list in PrinterDiscovery unless that name is already there. Lost services are removed
 * from that list by name, and a failed start clears the listener stored in PrinterDiscovery.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;

import discovery.DiscoveredPrinter;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
	public final PrinterDiscovery discovery;

	public ServiceDiscoveryListener(PrinterDiscovery printerdiscovery) {
		discovery = printerdiscovery;
	}

	@Override
	public final void onDiscoveryStarted(String s) {
		Log.d("xm--------", "onDiscoveryStarted");
	}

	@Override
	public final void onDiscoveryStopped(String s) {
		Log.d("xm--------", "onDiscoveryStopped");
	}

	@Override
	public final void onServiceFound(final NsdServiceInfo service_info) {
		Log.d("xm--------", "onServiceFound");
		String name = service_info.getServiceName();
		Log.d("xm--------", name);
		if (name != null) {
			// Other service names are ignored, and a null name never reaches the prefix test.
			if (name.startsWith("LPC2180") || name.startsWith("LPP2170")) {
				NsdManager.ResolveListener listener = new NsdManager.ResolveListener() {
					@Override
					public final void onResolveFailed(NsdServiceInfo service_info, int i) {
						Log.d("xm--------", "onResolveFailed");
					}

					@Override
					public final void onServiceResolved(NsdServiceInfo service_info) {
						Log.d("xm--------", "onServiceResolved");
						int port = service_info.getPort();
						InetAddress address = service_info.getHost();
						Log.i("xm--------", "Name: " + service_info.getServiceName());
						Log.i("xm--------", "Type: " + service_info.getServiceType());
						Log.i("xm--------", "Address: " + address.getHostAddress());
						Log.i("xm--------", "Port: " + port);
						int i = 0;
						
						// 同名服务只添加一次
						boolean alreadyListed = false;
						for (; i < discovery.services.size(); i++) {
							if (discovery.services.get(i).name.equals(service_info.getServiceName())) {
								alreadyListed = true;
								break;
							}
						}

						if (!alreadyListed) {
							DiscoveredPrinter printer = new DiscoveredPrinter();
							printer.name = service_info.getServiceName();
							printer.ip = address.getHostAddress();
							discovery.services.add(printer);
						}
					}
				};

				// Resolution is asynchronous, and its result arrives in the listener above rather
				// than here.
				discovery.manager.resolveService(service_info, listener);

				try {
					// Pauses this callback thread for 100 ms after asking for resolution; an
					// interrupt is only printed, and the method returns either way.
					Thread.sleep(100L);
					return;
				}
				catch (InterruptedException interruptedexception) {
					interruptedexception.printStackTrace();
					return;
				}
			}
		}
	}

	@Override
	public final void onServiceLost(NsdServiceInfo service_info) {
		Log.d("xm--------", "onServiceLost");
		// Removal matches by service name, the same key used to avoid duplicates when adding.
		for (int i = 0; i < discovery.services.size(); i++) 
			if (discovery.services.get(i).name.equals(service_info.getServiceName())) 
				discovery.services.remove(i);
			
	}

	@Override
	public final void onStartDiscoveryFailed(String s, int i) {
		Log.d("xm--------", "onStartDiscoveryFailed");
		discovery.listener = null;
	}

	@Override
	public final void onStopDiscoveryFailed(String s, int i) {
		Log.d("xm--------", "onStopDiscoveryFailed");
	}
}

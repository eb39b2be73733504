package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;

import discovery.DiscoveredPrinter;

/**
 * Receives NSD discovery callbacks and adds resolved printers to discovery.services, keeping one
 * entry per service name.
 */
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
		Object obj = service_info.getServiceName();
		Log.d("xm--------", ((String) (obj)));
		if (obj != null) {
			// Only names starting with one of these two prefixes are resolved; every other service
			// is ignored.
			if (((String) (obj)).startsWith("LPC2180") || ((String) (obj)).startsWith("LPP2170")) {
				final ServiceDiscoveryListener next = this;
				obj = next.discovery.manager;
				
				NsdManager.ResolveListener listener = new NsdManager.ResolveListener() {
					@Override
					public final void onResolveFailed(NsdServiceInfo service_info, int i) {
						Log.d("xm--------", "onResolveFailed");
					}

					@Override
					public final void onServiceResolved(NsdServiceInfo service_info) {
						Log.d("xm--------", "onServiceResolved");
						int j = service_info.getPort();
						InetAddress inetaddress = service_info.getHost();
						Log.i("xm--------", (new StringBuilder("Name: ")).append(service_info.getServiceName()).toString());
						Log.i("xm--------", (new StringBuilder("Type: ")).append(service_info.getServiceType()).toString());
						Log.i("xm--------", (new StringBuilder("Address: ")).append(inetaddress.getHostAddress()).toString());
						Log.i("xm--------", (new StringBuilder("Port: ")).append(j).toString());
						int i = 0;
						
						// 同名服务只添加一次
						boolean flag = false;
						// Linear scan by name; a name already listed keeps its first address and
						// is not updated by a later resolve.
						for (; i < ((ServiceDiscoveryListener)next).discovery.services.size(); i++) {
							if (((DiscoveredPrinter)((ServiceDiscoveryListener)next).discovery.services.get(i)).name.equals(service_info.getServiceName())) {
								flag = true;
								break;
							}
						}

						if (!flag) {
							DiscoveredPrinter printer = new DiscoveredPrinter();
							service_info.getServiceType();
							printer.name = service_info.getServiceName();
							printer.ip = inetaddress.getHostAddress();
							((ServiceDiscoveryListener)next).discovery.services.add(printer);
						}
					}
				};

				((NsdManager)obj).resolveService(service_info, listener);

				// Each matching service blocks this callback 100 ms after the resolve request; an
				// interrupt is printed and the callback still returns.
				try {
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
		// Removes entries whose name equals the lost service's name.
		for (int i = 0; i < discovery.services.size(); i++) 
			if (((DiscoveredPrinter)discovery.services.get(i)).name.equals(service_info.getServiceName())) 
				discovery.services.remove(i);
			
	}

	@Override
	public final void onStartDiscoveryFailed(String s, int i) {
		Log.d("xm--------", "onStartDiscoveryFailed");
		// After a failed start no discovery listener stays recorded.
		discovery.listener = null;
	}

	@Override
	public final void onStopDiscoveryFailed(String s, int i) {
		Log.d("xm--------", "onStopDiscoveryFailed");
	}
}

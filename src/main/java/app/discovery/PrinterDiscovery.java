/*
 * Holds the shared state for network service discovery: the Android NsdManager taken from the
 * add-printer activity, the current discovery listener, and the list of found printers that
 * ServiceDiscoveryListener fills and prunes.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;

import com.jalleno.cattleprinter.ui.PrinterAddActivity;

import java.util.ArrayList;

import discovery.DiscoveredPrinter;

public final class PrinterDiscovery {

	public final ArrayList<DiscoveredPrinter> services = new ArrayList<>();
	public final NsdManager manager;
	public NsdManager.DiscoveryListener listener;

	public PrinterDiscovery(final PrinterAddActivity context) {
		manager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}
}

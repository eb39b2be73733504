package channel;

import transport.PrinterCallback;
import transport.PrinterEndpoint;

/**
 * Immutable pairing of one printer endpoint with its callback.
 */
public final class PrinterChannels {
    public final PrinterEndpoint first;
    public final PrinterCallback second;
    
    public PrinterChannels(PrinterEndpoint endpoint, PrinterCallback callback) {
        this.first = endpoint;
        this.second = callback;
    }
}

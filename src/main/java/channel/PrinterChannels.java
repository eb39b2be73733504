package channel;

/**
 * Immutable pairing of one printer endpoint with its callback, shaped like kotlin.Pair. Nothing
 * uses it, so the endpoint and callback types are type parameters, as Pair's A and B are.
 */
public final class PrinterChannels<PrinterEndpoint, PrinterCallback> {
    public final PrinterEndpoint first;
    public final PrinterCallback second;
    
    public PrinterChannels(PrinterEndpoint endpoint, PrinterCallback callback) {
        this.first = endpoint;
        this.second = callback;
    }
}

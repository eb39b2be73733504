package model;

import app.model.PrinterInfo;
import app.printer.model.ConsumableInfo;
import app.util.hash.HashAccumulator;
import power.PowerSettingsInfo;
import result.NetworkInfo;

/**
 * Result of one printer exchange: code 0 on success, -6 for a malformed address, -5 for an
 * incomplete reply, any other value a send failure. Only the part the query fills is non-null.
 */
public class PrinterResult {
    public int code;
    public PrinterStatus status;
    public DeviceInfo deviceInfo;
    public PrinterInfo printerInfo;
    public ConsumableInfo consumableInfo;
    /** Language index of the printer panel in {@code hashes.hash}. */
    public HashAccumulator hashes;
    public NetworkInfo networkInfo;
    public PowerSettingsInfo powerInfo;

    public PrinterResult() {
    }
}

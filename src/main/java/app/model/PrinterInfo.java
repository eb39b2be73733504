package app.model;

/**
 * Printer name and Bluetooth settings from PJL PRINTER NAME, BLE DEVICE ENABLE and BLE DEVICE NAME.
 */
public class PrinterInfo {
    public String name;
    /** 1 when BLE DEVICE ENABLE is ON, else 0. */
    public int bleEnabled;
    public String bleName;

    public PrinterInfo() {
    }
}

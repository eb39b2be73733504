package model;

/**
 * Printer identity from PJL PRODUCT MODEL, SERIAL NUMBER, FIRMWARE VERSION, PRINTED TIMES and
 * BATTERY STATUS (battery states: DISCHARGE 0, CHARGE 1, LOW 2, NONE 3).
 */
public class DeviceInfo {
    public String productModel;
    public String serialNumber;
    public String firmwareVersion;
    public int printedTimes;
    public int batteryState;
    public int batteryPercent;

    public DeviceInfo() {
    }
}

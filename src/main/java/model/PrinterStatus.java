package model;

/**
 * Printer status from the PJL DEVICE STATUS, CONSUMABLE INFO and BATTERY STATUS lines.
 * deviceState: INIT 0, READY 1, PRINT 2, ERROR 3; deviceCode: the decimal CODE value.
 * Ink states: NORMAL 0, LOW 1, ZERO 2, ERROR 3. Battery states: DISCHARGE 0, CHARGE 1, LOW 2, NONE 3.
 */
public class PrinterStatus {
    public int deviceState;
    public int deviceCode;
    public int cyanState;
    public int cyanPercent;
    public int magentaState;
    public int magentaPercent;
    public int yellowState;
    public int yellowPercent;
    public int blackState;
    public int blackPercent;
    public int batteryState;
    public int batteryPercent;

    public PrinterStatus() {
    }
}

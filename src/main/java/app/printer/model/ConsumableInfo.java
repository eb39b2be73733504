package app.printer.model;

/**
 * Ink cartridge info from PJL CONSUMABLE INFO. inkType: CMYK 0, CMY 1, MONO 2.
 * States: NORMAL 0, LOW 1, ZERO 2, ERROR 3. -1 means the printer did not report the value.
 */
public class ConsumableInfo {
    public int inkType = -1;
    public int cyanStatus = -1;
    public int cyanPercent = -1;
    public int magentaStatus = -1;
    public int magentaPercent = -1;
    public int yellowStatus = -1;
    public int yellowPercent = -1;
    public int blackStatus = -1;
    public int blackPercent = -1;

    public ConsumableInfo() {
    }
}

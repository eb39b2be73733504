package power;

/**
 * Printer power settings from PJL POWER SAVE and POWER SLEEP.
 */
public class PowerSettingsInfo {
    /** 1 when POWER SAVE is ON, else 0. */
    public int powerSaveEnabled;
    /** Sleep time as an index into 1, 5, 10, 30, 60 minutes; 0 when the value is unknown. */
    public int sleepIndex;

    public PowerSettingsInfo() {
    }
}

package config;

/**
 * The printer the app talks to. Seeded from the saved preferences at start (AppBootstrap), and
 * replaced when the user picks another printer.
 */
public final class AppConfig {
    /** IPv4 address of the selected printer. */
    public static String printerIp;
    /** Display name of the selected printer. */
    public static String printerName;

    private AppConfig() {
    }
}

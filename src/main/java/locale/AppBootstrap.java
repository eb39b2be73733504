package locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import config.AppConfig;

/**
 * Process start-up: applies the saved app language and loads the saved printer into AppConfig.
 * Settings live in the "share_data" preferences, like the rest of the app's settings.
 */
public final class AppBootstrap {
    public static AppBootstrap instance;
    /** Editor of the settings file; callers put "language" and commit. */
    public static SharedPreferences.Editor editor;

    public final Context context;
    public final SharedPreferences preferences;

    private AppBootstrap(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /** One instance per application (a new application object gets a new one). */
    public static synchronized AppBootstrap getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new AppBootstrap(appContext);
        }
        return instance;
    }

    /** The saved language tag; without one, Chinese on a Chinese system, else English. */
    public String getLanguage() {
        String language = preferences.getString("language", null);
        if (language == null) {
            language = "zh".equals(Locale.getDefault().getLanguage()) ? Language.tag(1) : Language.tag(2);
        }
        return language;
    }

    public void start() {
        Locale locale = Locale.forLanguageTag(getLanguage());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        AppConfig.printerName = preferences.getString("sp_printer_name", "");
        AppConfig.printerIp = preferences.getString("sp_printer_ip", "192.168.0.0");
    }
}

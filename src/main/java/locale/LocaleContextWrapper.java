/*
 * Derives a context whose resources resolve in the language of a BCP 47 tag such as "en": the base
 * configuration is copied, its locale is replaced, and the result is wrapped.
 */
package locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources resolve in the given language.
 */
public final class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, String languageTag) {
        Locale locale = Locale.forLanguageTag(languageTag);
        // The copy leaves the base context's own configuration unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}

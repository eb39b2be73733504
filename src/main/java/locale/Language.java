package locale;

/**
 * App languages. Index k (1-based) is the position in the language chooser plus one; the tag is
 * what is stored under "language" and handed to LocaleContextWrapper.
 */
public enum Language {
    ZH("zh"),
    EN("en");

    public final String tag;

    Language(String tag) {
        this.tag = tag;
    }

    /** k = 1 Simplified Chinese, k = 2 English. */
    public static String tag(int k) {
        return values()[k - 1].tag;
    }
}

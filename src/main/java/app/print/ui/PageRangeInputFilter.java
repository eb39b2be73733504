package app.print.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Page range input ("1,3,5-7"): keeps only digits, commas and hyphens.
 */
public final class PageRangeInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= '0' && c <= '9') || c == ',' || c == '-') {
                kept.append(c);
            }
        }
        // null keeps the source unchanged when every character passes.
        return kept.length() == end - start ? null : kept.toString();
    }
}

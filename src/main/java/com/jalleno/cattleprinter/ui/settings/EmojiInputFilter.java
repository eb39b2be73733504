/*
 * Rejects a whole text insertion when any inserted character is a surrogate half or an "other
 * symbol", which covers emoji.
 */
package com.jalleno.cattleprinter.ui.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤表情等代理字符和其他符号
 */
public final class EmojiInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        for (int index = start; index < end; index++) {
            int type = Character.getType(source.charAt(index));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                // An empty result drops the entire edit, so one bad character discards all pasted
                // text; null keeps it unchanged.
                return "";
            }
        }

        return null;
    }
}

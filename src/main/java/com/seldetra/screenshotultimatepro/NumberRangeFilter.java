/*
 * Rejects an edit when the text it would produce is not an integer in the allowed range, which is
 * 0 to 99999 as constructed.
 */
package com.seldetra.screenshotultimatepro;

import android.text.InputFilter;
import android.text.Spanned;

public final class NumberRangeFilter
        implements InputFilter {
    private int minValue;
    private int maxValue;

    public NumberRangeFilter() {
        this.minValue = 0;
        this.maxValue = 99999;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
                                     Spanned dest, int dstart, int dend) {
        // Returning null keeps the edit. Returning "" drops the inserted source text, so a pure
        // deletion, whose source is already empty, still goes through. Text such as "-" alone
        // fails to parse and is dropped.
        boolean accepted = true;
        try {
            // The text as it will be after the edit: dest with dstart..dend replaced by source.
            String str = new StringBuilder(dest).replace(dstart, dend, source.toString()).toString();
            int value = Integer.parseInt(str);
            int min = this.minValue;
            int max = this.maxValue;
            // When max is not above min, the pair is read the other way round, with max as the
            // lower bound. With the defaults, typing 6 after 12345 gives 123456, which is above
            // 99999 and is dropped.
            if (max > min) {
                if (value < min || value > max) {
                    accepted = false;
                }
            } else if (value < max || value > min) {
                accepted = false;
            }
            if (accepted) {
                return null;
            }
        } catch (NumberFormatException e) {
        }
        return "";
    }
}

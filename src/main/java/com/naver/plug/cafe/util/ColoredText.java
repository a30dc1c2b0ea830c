package com.naver.plug.cafe.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds text whose parts have their own colours.
 */
public class ColoredText {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /** Appends the text drawn in the colour (an ARGB value, not a resource id). */
    public ColoredText append(String text, int color) {
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text appended later, so each part
        // keeps only its own colour.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Returns the builder itself, so a later append also changes text already returned.
        return builder;
    }
}

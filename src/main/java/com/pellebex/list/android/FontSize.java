/*
 * Lists the three font sizes, each with its size in sp and a string resource for its summary.
 * valueOfOrDefault turns a stored name back into a value.
 */
package com.pellebex.list.android;

import androidx.annotation.StringRes;

public enum FontSize {
    SIZE_15SP(15, R.string.fontSize_15sp),
    SIZE_17SP(17, R.string.fontSize_17sp),
    SIZE_19SP(19, R.string.fontSize_19sp);

    private final int fontSizeSp;
    private final int fontSizeSummaryId;

    private FontSize(int fontSizeSp, @StringRes int fontSizeSummaryId) {
        this.fontSizeSp = fontSizeSp;
        this.fontSizeSummaryId = fontSizeSummaryId;
    }

    public int getFontSizeSp() {
        return fontSizeSp;
    }

    public int getFontSizeSummaryId() {
        return fontSizeSummaryId;
    }

    /**
     * Matches the exact, case-sensitive name, so "size_15sp" or null return defaultValue.
     */
    static FontSize valueOfOrDefault(String fontSizeName, FontSize defaultValue) {
        for (FontSize fontSize : FontSize.values()) {
            if (fontSize.name().equals(fontSizeName)) {
                return fontSize;
            }
        }

        return defaultValue;
    }
}

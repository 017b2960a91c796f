/*
 * Lists the selectable themes, each tied to a title string, and maps a stored name back to a
 * theme, falling back to a default.
 */
package com.pellebex.list.android;

public enum ListTheme {
    COMPAT_LIGHT(R.string.themeName_light),
    COMPAT_DARK(R.string.themeName_dark),
    ;

    private final int themeTitleId;

    ListTheme(int themeTitleId) {
        this.themeTitleId = themeTitleId;
    }

    int getThemeTitleId() {
        return themeTitleId;
    }

    /**
     * Exact, case-sensitive name match; a null or unknown value returns defaultValue.
     */
    static ListTheme valueOfOrDefault(String value, ListTheme defaultValue) {
        for (ListTheme listTheme : ListTheme.values()) {
            if (listTheme.name().equals(value)) {
                return listTheme;
            }
        }
        return defaultValue;
    }
}

/*
 * Applies the saved theme and font size before the activity builds its views, and recreates the
 * activity when either preference changes. Both values come from the default shared preferences
 * and are mapped through a static table of style resources. Subclasses also get a
 * FirebaseAnalytics instance, which is set in onCreate.
 */
package com.pellebex.list.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseActivity extends AppCompatActivity {

    private static final ListTheme DEFAULT_THEME = ListTheme.COMPAT_LIGHT;
    private static final FontSize DEFAULT_FONT_SIZE = FontSize.SIZE_17SP;
    private static final List<String> RECREATE_ACTIVITY_PREF_NAMES = Arrays.asList(ListDao.THEME_NAME_PREF_NAME, ListDao.FONT_SIZE_PREF_NAME);
    /**
     * Filled once in the static block; it is read only afterwards.
     */
    private static final Map<ListTheme, Map<FontSize, Integer>> THEME_IDS_MAP = new HashMap<>();

    protected FirebaseAnalytics analytics;

    /**
     * Only the theme and font size keys cause recreate, which runs onCreate again and so applies
     * the new style; other preference changes are ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener themePreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (RECREATE_ACTIVITY_PREF_NAMES.contains(key)) {
                recreate();
            }
        }
    };

    static {
        // Maps the two themes and three font sizes to six style resources; a pair that has no
        // entry leaves the activity's default theme in place.
        THEME_IDS_MAP.put(ListTheme.COMPAT_DARK, new HashMap<FontSize, Integer>());
        THEME_IDS_MAP.put(ListTheme.COMPAT_LIGHT, new HashMap<FontSize, Integer>());

        THEME_IDS_MAP.get(ListTheme.COMPAT_DARK).put(FontSize.SIZE_15SP, R.style.ListThemeDark15sp);
        THEME_IDS_MAP.get(ListTheme.COMPAT_DARK).put(FontSize.SIZE_17SP, R.style.ListThemeDark17sp);
        THEME_IDS_MAP.get(ListTheme.COMPAT_DARK).put(FontSize.SIZE_19SP, R.style.ListThemeDark19sp);

        THEME_IDS_MAP.get(ListTheme.COMPAT_LIGHT).put(FontSize.SIZE_15SP, R.style.ListThemeLight15sp);
        THEME_IDS_MAP.get(ListTheme.COMPAT_LIGHT).put(FontSize.SIZE_17SP, R.style.ListThemeLight17sp);
        THEME_IDS_MAP.get(ListTheme.COMPAT_LIGHT).put(FontSize.SIZE_19SP, R.style.ListThemeLight19sp);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the style is in place before any views
        // are inflated.
        setTheme();
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        // This is unregistered in onDestroy, so a recreated instance does not leave the old
        // instance listening.
        getPrefs(this).registerOnSharedPreferenceChangeListener(themePreferenceChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPrefs(this).unregisterOnSharedPreferenceChangeListener(themePreferenceChangeListener);
    }

    private void setTheme() {
        ListTheme themeFromPrefs = getThemeFromPrefs(this);
        FontSize fontSize = getFontSizeFromPrefs(this);

        // Both lookups are null-checked, so a pair without an entry skips setTheme.
        Map<FontSize, Integer> fontSizeThemeIdMap = THEME_IDS_MAP.get(themeFromPrefs);
        if (fontSizeThemeIdMap != null) {
            Integer themeResId = fontSizeThemeIdMap.get(fontSize);
            if (themeResId != null) {
                setTheme(themeResId);
            }
        }
    }

    static ListTheme getThemeFromPrefs(Context context) {
        SharedPreferences sp = getPrefs(context);
        // A missing key reads as the default theme's name.
        return ListTheme.valueOfOrDefault(sp.getString(ListDao.THEME_NAME_PREF_NAME, DEFAULT_THEME.name()), DEFAULT_THEME);
    }

    static FontSize getFontSizeFromPrefs(Context context) {
        SharedPreferences sp = getPrefs(context);
        // A missing key gives SIZE_17SP, and so does an unknown stored name such as "SIZE_21SP".
        return FontSize.valueOfOrDefault(sp.getString(ListDao.FONT_SIZE_PREF_NAME, DEFAULT_FONT_SIZE.name()), DEFAULT_FONT_SIZE);
    }

    static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

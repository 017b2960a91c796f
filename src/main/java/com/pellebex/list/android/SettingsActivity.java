/*
 * Shows the app's preference screen and keeps each preference's summary text in step with its
 * stored value. The activity only hosts SettingsFragment. The fragment loads the preference XML,
 * fills every summary once in onCreate, and rewrites the list-preference summaries from a change
 * listener while it is resumed. Separately, the activity's own listener logs each preference
 * change as an analytics event. Both listeners are registered in onResume and unregistered in
 * onPause, so changes made while paused reach neither of them.
 */
package com.pellebex.list.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {

    /**
     * Maps each swipe or touch action to the string resource shown as its summary; an action with
     * no entry gets a null summary in updateSwipeActionSummary.
     */
    private final static Map<ItemAction, Integer> SWIPE_ACTION_TO_SUMMARY_ID = new HashMap<>();
    /**
     * Maps each list order type to its summary resource, read by updateOrderTypeSummary; a type
     * with no entry clears the summary.
     */
    private final static Map<OrderType, Integer> ORDER_TYPE_TO_SUMMARY_ID = new HashMap<>();

    static {
        SWIPE_ACTION_TO_SUMMARY_ID.put(ItemAction.DELETE, R.string.swipeAction_DELETE_summary);
        SWIPE_ACTION_TO_SUMMARY_ID.put(ItemAction.BOUGHT, R.string.swipeAction_BOUGHT_summary);
        SWIPE_ACTION_TO_SUMMARY_ID.put(ItemAction.EDIT, R.string.swipeAction_EDIT_summary);
        SWIPE_ACTION_TO_SUMMARY_ID.put(ItemAction.NOTHING, R.string.swipeAction_NOTHING_summary);
    }

    static {
        ORDER_TYPE_TO_SUMMARY_ID.put(OrderType.MANUAL, R.string.orderType_MANUAL_summary);
        ORDER_TYPE_TO_SUMMARY_ID.put(OrderType.ALPHABET, R.string.orderType_ALPHABET_summary);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in place of any content view, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so analytics are logged only for changes made
        // while this screen is in the foreground.
        getPrefs(this).registerOnSharedPreferenceChangeListener(analyticsUpdater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPrefs(this).unregisterOnSharedPreferenceChangeListener(analyticsUpdater);
    }

    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Dispatches on the changed key and ignores keys it does not list. The theme and font size
         * keys have no branch, so their summaries are set only in onCreate.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener summaryUpdater = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (ListDao.ADD_MANY_PREF_NAME.equals(key)) {
                    updateAddManySummary();
                } else if (ListDao.ORDER_TYPE_PREF_NAME.equals(key)) {
                    updateOrderTypeSummary();
                } else if (ListDao.SWIPE_RIGHT_ACTION_PREF_NAME.equals(key)) {
                    updateSwipeActionSummary(ListDao.SWIPE_RIGHT_ACTION_PREF_NAME, ListDao.DEFAULT_SWIPE_RIGHT_ACTION);
                } else if (ListDao.SWIPE_LEFT_ACTION_PREF_NAME.equals(key)) {
                    updateSwipeActionSummary(ListDao.SWIPE_LEFT_ACTION_PREF_NAME, ListDao.DEFAULT_SWIPE_LEFT_ACTION);
                } else if (ListDao.TOUCH_ACTION_PREF_NAME.equals(key)) {
                    updateSwipeActionSummary(ListDao.TOUCH_ACTION_PREF_NAME, ListDao.DEFAULT_TOUCH_ACTION);
                }
            }
        };

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before the update calls, because each of those
            // calls looks up its Preference by key with findPreference.
            addPreferencesFromResource(R.xml.preferences);
            updateThemeSummary();
            updateFontSizeSummary();
            updateAddManySummary();
            updateOrderTypeSummary();
            updateSwipeActionSummary(ListDao.SWIPE_RIGHT_ACTION_PREF_NAME, ListDao.DEFAULT_SWIPE_RIGHT_ACTION);
            updateSwipeActionSummary(ListDao.SWIPE_LEFT_ACTION_PREF_NAME, ListDao.DEFAULT_SWIPE_LEFT_ACTION);
            updateSwipeActionSummary(ListDao.TOUCH_ACTION_PREF_NAME, ListDao.DEFAULT_TOUCH_ACTION);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPrefs().registerOnSharedPreferenceChangeListener(summaryUpdater);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPrefs().unregisterOnSharedPreferenceChangeListener(summaryUpdater);
        }

        private void updateThemeSummary() {
            Activity activity = getActivity();
            // getActivity() returns null when the fragment is not attached; the summary is then
            // left unchanged, since reading the theme needs the activity as context.
            if (activity != null) {
                Preference themeName = findPreference(ListDao.THEME_NAME_PREF_NAME);
                themeName.setSummary(BaseActivity.getThemeFromPrefs(activity).getThemeTitleId());
            }
        }

        private void updateFontSizeSummary() {
            Activity activity = getActivity();
            if (activity != null) {
                Preference fontSize = findPreference(ListDao.FONT_SIZE_PREF_NAME);
                fontSize.setSummary(BaseActivity.getFontSizeFromPrefs(activity).getFontSizeSummaryId());
            }
        }

        private void updateAddManySummary() {
            ListPreference addMany = (ListPreference) findPreference(ListDao.ADD_MANY_PREF_NAME);
            // Boolean.parseBoolean yields true only for "true" in any letter case; a null value or
            // any other string shows the off summary.
            addMany.setSummary(Boolean.parseBoolean(addMany.getValue())
                    ? R.string.addMany_on_summary : R.string.addMany_off_summary);
        }

        private void updateOrderTypeSummary() {
            ListPreference orderType = (ListPreference) findPreference(ListDao.ORDER_TYPE_PREF_NAME);
            // The stored value and the default go to valueOfOrDefault. The resulting type picks
            // the summary resource, and a type without an entry sets the summary to null.
            OrderType type = OrderType.valueOfOrDefault(orderType.getValue(), ListDao.DEFAULT_ORDER_TYPE);
            Integer formatId = ORDER_TYPE_TO_SUMMARY_ID.get(type);
            if (formatId != null) {
                orderType.setSummary(formatId);
            } else {
                orderType.setSummary(null);
            }
        }

        @SuppressWarnings("SameParameterValue")
        private void updateSwipeActionSummary(String preferenceName, ItemAction defaultAction) {
            ListPreference actionPreference = (ListPreference) findPreference(preferenceName);
            ItemAction action = ItemAction.valueOfOrDefault(actionPreference.getValue(), defaultAction);
            Integer formatId = SWIPE_ACTION_TO_SUMMARY_ID.get(action);
            if (formatId != null) {
                actionPreference.setSummary(formatId);
            } else {
                actionPreference.setSummary(null);
            }
        }

        private SharedPreferences getPrefs() {
            // Returns the SharedPreferences behind this fragment's preferences, which is the store
            // whose changes summaryUpdater reacts to.
            return getPreferenceManager().getSharedPreferences();
        }
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener analyticsUpdater = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Bundle params = new Bundle();
            // getAll().get(key) is null for a key that was just removed, and the event is then
            // logged with no "value" parameter. Example: a key set to true logs
            // "change_preference_" plus the key, with value "true".
            Object value = sharedPreferences.getAll().get(key);
            if (value != null) {
                params.putString("value", value + "");
            }
            analytics.logEvent("change_preference_" + key, params);
        }
    };
}

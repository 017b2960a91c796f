/*
 * Checks the settings screen and how preference changes reach the list screen. The first test
 * reads preference summaries right after setup and changes two list preferences. It then expects
 * their summaries to follow, and expects a logEvent line for the order change under the
 * FirebaseAnalytics log tag. The second test writes preferences through settings(). It expects the
 * delete button to hide after a pause and resume. It also expects a font size change to give a new
 * ListActivity instance whose row names are 19 sp.
 */
package com.pellebex.list.android;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends AppTest {

    @Test
    public void summariesFollowChangesThatAreLogged() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The preference fragment is expected to sit in the content container, so it is looked up
        // by that id.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // These three summaries are what the screen shows before anything changes, so they pin the
        // defaults.
        assertEquals("Light", fragment.findPreference("themeName").getSummary());
        assertEquals("Medium", fragment.findPreference("fontSize").getSummary());
        assertEquals(activity.getString(R.string.swipeAction_BOUGHT_summary), fragment.findPreference("touchAction").getSummary());

        ((ListPreference) fragment.findPreference("orderType")).setValue("ALPHABET");
        assertEquals(activity.getString(R.string.orderType_ALPHABET_summary), fragment.findPreference("orderType").getSummary());
        ((ListPreference) fragment.findPreference("swipeLeftAction")).setValue("NOTHING");
        assertEquals(activity.getString(R.string.swipeAction_NOTHING_summary), fragment.findPreference("swipeLeftAction").getSummary());
        // Any one matching message is enough, and |= keeps the flag true once set. The text must
        // match the Bundle's toString exactly, value=ALPHABET included.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged |= item.msg.equals("logEvent change_preference_orderType Bundle[{value=ALPHABET}]");
        }
        assertTrue(logged);
    }

    @Test
    public void fontSizeRecreatesTheListAndOtherSettingsApplyOnResume() {
        ActivityController<ListActivity> controller = launch(launcher());
        ListActivity before = controller.get();
        addItem(before, "Milk", "");
        settings().edit().putBoolean("showDelete", false).commit();
        // The pause and resume is what lets the showDelete change apply, and the check is made on
        // a row of the same activity instance.
        controller.pause().resume();
        assertEquals(View.GONE, row(before, 0).findViewById(R.id.remove).getVisibility());

        settings().edit().putString("fontSize", "SIZE_19SP").commit();
        // settle is given the old activity. Afterwards the controller is expected to hold a
        // different instance, because a font size change recreates the activity instead of
        // resuming it.
        settle(before);
        ListActivity activity = controller.get();
        assertNotSame(before, activity);
        TextView name = row(activity, 0).findViewById(R.id.name);
        // 19 sp is converted with the display metrics, so the expected pixel size follows the test
        // device's density, and 0.01 allows for float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, activity.getResources().getDisplayMetrics()),
                name.getTextSize(), 0.01);
    }
}

/*
 * Checks that a Log line goes to three places: to logcat under the tag Log with a timestamp, the
 * thread name and the class name; to crash reporting with the prefix "log "; and to a TextView
 * while one is set. A line logged after the TextView is cleared must not reach it.
 */
package com.pellebex.list.util;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void linesGoToLogcatCrashReportingAndTheTextView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView textView = new TextView(activity);
        Log.setTextView(textView, activity);
        new Log(LogTest.class).warn("low on milk");
        Log.setTextView(null, null);
        new Log(LogTest.class).info("not copied");
        // The idle runs anything posted to the main looper before the TextView and the log are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        String line = ShadowLog.getLogsForTag("Log").get(0).msg;
        // The line has two digits, two digits and a four-digit year, then the time to milliseconds
        // in brackets. The thread name follows, quoted so that its characters match literally.
        assertTrue(line, line.matches("\\[\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}] \\[" + Pattern.quote(Thread.currentThread().getName())
                + "] LogTest: low on milk"));
        assertEquals("log low on milk", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg);
        // The TextView holds only the first line plus a newline, so the info line logged after
        // clearing was not added.
        assertEquals(line + "\n", textView.getText().toString());
    }
}

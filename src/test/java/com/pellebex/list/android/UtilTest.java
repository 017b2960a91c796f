/*
 * Checks that Util.parseDouble reads an EditText's text as a number and yields 1 for text that is
 * not a number, that overflows, or that is NaN.
 */
package com.pellebex.list.android;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void countsThatDoNotParseToAFiniteNumberCountAsOne() {
        assertEquals(2.5, parse("2.5"), 0);
        assertEquals(1, parse("a few"), 0);
        // 1e400 exceeds the largest double, so it cannot give a finite value and is expected to
        // fall back to 1.
        assertEquals(1, parse("1e400"), 0);
        assertEquals(1, parse("NaN"), 0);
    }

    private static double parse(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return Util.parseDouble(editText);
    }
}

/*
 * Static helpers for views: click wiring that skips missing ids, showing and hiding the soft
 * keyboard, and reading a number from a text field.
 */
package com.pellebex.list.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Util {

    public static void setOnClick(View parent, int id, View.OnClickListener listener) {
        View view = parent.findViewById(id);
        // findViewById returns null when no view has the id, and the listener is then simply not
        // set.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void showKeyboard(View view) {
        // Focus is requested first so the keyboard attaches to this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static double parseDouble(EditText editText) {
        try {
            double amount = Double.parseDouble(editText.getText().toString());
            // Double.parseDouble accepts "NaN" and "Infinity", and it turns overflows such as
            // "1e400" into infinity; these are rejected like unparsable text. Example: "", "abc"
            // and "1e400" all return 1.
            if (Double.isInfinite(amount) || Double.isNaN(amount)) {
                throw new NumberFormatException();
            }
            return amount;
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}

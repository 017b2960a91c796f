/*
 * Formats messages with a timestamp, the thread name and the owning class's simple name, and
 * writes them to the Android log under the fixed tag "Log". Each line can also be mirrored into a
 * TextView. Warnings and errors also go to Crashlytics: plain messages as log lines, and the error
 * overload with a throwable as a recorded exception.
 */
package com.pellebex.list.util;

import android.app.Activity;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

    /**
     * Shared by all Log instances. setTextView sets both fields, and mirroring happens only while
     * both are non-null.
     */
    private static TextView textView;
    private static Activity activity;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
        }
    };

    private final String tag;

    public Log(Class<?> cls) {
        tag = cls.getSimpleName();
    }

    public void trace(String msg) {
        String line = format(msg);
        android.util.Log.v("Log", line);
        doAdditional(line);
    }

    public void debug(String msg) {
        String line = format(msg);
        android.util.Log.d("Log", line);
        doAdditional(line);
    }

    public void info(String msg) {
        String line = format(msg);
        android.util.Log.i("Log", line);
        doAdditional(line);
    }

    public void warn(String msg) {
        String line = format(msg);
        android.util.Log.w("Log", line);
        // Crashlytics receives the raw message, without the timestamp prefix.
        FirebaseCrashlytics.getInstance().log(msg);
        doAdditional(line);
    }

    public void error(String msg) {
        String line = format(msg);
        android.util.Log.e("Log", line);
        FirebaseCrashlytics.getInstance().log(msg);
        doAdditional(line);
    }

    public void error(String msg, Throwable t) {
        String line = format(msg);
        android.util.Log.e("Log", line, t);
        FirebaseCrashlytics.getInstance().recordException(t);
        doAdditional(line);
    }

    public static void setTextView(TextView tv, Activity a) {
        textView = tv;
        activity = a;
    }

    private String format(String msg) {
        return "[" + sdf.get().format(new Date()) + "] [" + Thread.currentThread().getName() + "] " + tag + ": " + msg;
    }

    private static void doAdditional(final String msg) {
        if (textView != null && activity != null) {
            // Logging may happen on any thread, but the view may only be changed on the UI thread,
            // so the append is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.append(msg + "\n");
                }
            });
        }
    }

}

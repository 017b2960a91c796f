/*
 * Reports each failed Play services task through log.error with the exception's message and the
 * exception, which also records it in Crashlytics.
 */
package com.pellebex.list.util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class LoggingOnFailureListener implements OnFailureListener {
    private final Log log;

    public LoggingOnFailureListener(Log log) {
        this.log = log;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        log.error(e.getMessage(), e);
    }
}

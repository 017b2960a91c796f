/*
 * Enables the database disk cache at process start, before any database reference is used.
 */
package com.pellebex.list.android;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class ListApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}

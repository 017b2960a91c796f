/*
 * Builds the about dialog on demand. The app name is the title, the versionName string resource is
 * the message, and an OK button with no listener only closes the dialog.
 */
package com.pellebex.list.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows the app's name and version.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.versionName))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Asks the user to confirm deleting a list item and offers a "do not ask again" checkbox. The item
 * key and event source travel as fragment arguments, set through setArguments(String, String)
 * before the dialog is shown. On confirm, the host activity receives both values through
 * DeleteConfirmationCallback. On Cancel or dismissal, it receives only the key. Confirming with
 * the box ticked turns off future confirmations through ListDao.
 */
package com.pellebex.list.android.listfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pellebex.list.android.ListDao;
import com.pellebex.list.android.R;

public class DeleteConfirmationDialogFragment extends AppCompatDialogFragment {

    /**
     * These are keys into the fragment's argument Bundle, written by setArguments and read back by
     * the click handlers.
     */
    private static final String ARGUMENT_ITEM_KEY = "argumentItemkey";
    private static final String ARGUMENT_EVENT_SOURCE = "argumentEventSource";

    /**
     * Both fields are created in onCreateDialog, and onDelete relies on them being set.
     */
    private ListDao listDao;
    private CheckBox checkBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        listDao = new ListDao(requireActivity());

        // The checkbox is built in code and is the dialog's only custom view.
        checkBox = new CheckBox(getContext());
        checkBox.setText(R.string.deleteConfirmation_doNotAskAgain);

        builder.setMessage(R.string.deleteConfirmation_areYouSure)
                .setView(checkBox)
                .setPositiveButton(R.string.deleteConfirmation_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDelete();
                            }
                        })
                .setNegativeButton(R.string.deleteConfirmation_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onCancel();
                            }
                        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancel();
    }

    private void onCancel() {
        final FragmentActivity activity = getActivity();
        final Bundle bundle = getArguments();
        // The method does nothing when the host does not implement the callback, when arguments
        // are missing, or when the key is missing.
        if (activity != null
                && activity instanceof DeleteConfirmationCallback
                && bundle != null) {
            String itemKey = bundle.getString(ARGUMENT_ITEM_KEY);
            if (itemKey != null) {
                ((DeleteConfirmationCallback) activity).onNegativeClick(itemKey);
            }
        }
    }

    private void onDelete() {

        final FragmentActivity activity = getActivity();
        final Bundle bundle = getArguments();

        if (activity != null
                && activity instanceof DeleteConfirmationCallback
                && bundle != null) {
            String itemKey = bundle.getString(ARGUMENT_ITEM_KEY);
            String eventSource = bundle.getString(ARGUMENT_EVENT_SOURCE);

            // Both values are required. If either is missing, nothing is saved and the host is not
            // told, even with the box ticked.
            if (itemKey != null && eventSource != null) {
                // The preference is saved before the callback, so the host sees the new setting
                // when it handles the click.
                if (checkBox.isChecked()) {
                    listDao.setConfirmListDeletion(false);
                }

                ((DeleteConfirmationCallback) activity).onPositiveClick(itemKey, eventSource);
            }
        }
    }

    /**
     * This overloads Fragment.setArguments(Bundle) and must be called before the dialog is shown,
     * because the handlers read the Bundle it builds.
     */
    void setArguments(String itemKey, String eventSource) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_ITEM_KEY, itemKey);
        bundle.putString(ARGUMENT_EVENT_SOURCE, eventSource);
        setArguments(bundle);
    }

    /**
     * The host activity implements this interface. The event source is returned only on confirm.
     */
    public interface DeleteConfirmationCallback {
        void onPositiveClick(String itemKey, String eventSource);

        void onNegativeClick(String itemKey);
    }
}

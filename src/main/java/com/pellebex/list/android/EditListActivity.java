/*
 * Shows the editor for list headers, using one fragment keyed "headers" inside the shared list
 * screen. onCreate reads the stored list id, tags reports with it and builds the fragment. Counts
 * are hidden, the default list cannot be deleted and deletion needs confirmation. Only after that
 * does it create a ListHeadersListClient. A newly added header is saved as the tab to open, and
 * answers from the delete dialog come to the activity and are passed on to the fragment.
 */
package com.pellebex.list.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pellebex.list.android.client.ListClient;
import com.pellebex.list.android.client.ListHeadersListClient;
import com.pellebex.list.android.listfragment.DeleteConfirmationDialogFragment;
import com.pellebex.list.android.listfragment.ItemUIOptionsUpdate;
import com.pellebex.list.android.listfragment.ListFragment;

public class EditListActivity extends AbstractListActivity implements DeleteConfirmationDialogFragment.DeleteConfirmationCallback {

    private static final String HEADERS_LIST_KEY = "headers";
    private static final String ADD_ITEM_PARAM_NAME = "addItemParam";

    private ListFragment headersFragment;
    private ListClient listClient;
    /**
     * Each newly added header name is saved through ListDao as the tab to open.
     */
    private final Consumer<String> tabSwitcher = new Consumer<String>() {
        @Override
        public void consume(String param) {
            getListDao().setTabToOpen(param);
        }
    };

    /**
     * With addItem true, the editor opens with adding a header already requested.
     */
    static void startActivity(Context context, boolean addItem) {
        Intent intent = new Intent(context, EditListActivity.class);
        intent.putExtra(ADD_ITEM_PARAM_NAME, addItem);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the stored id; this screen never sets a new one.
        String uuid = getListId();
        applyUuid(uuid);

        headersFragment = createFragment(HEADERS_LIST_KEY);
        Intent intent = getIntent();
        // A missing extra reads as false, so nothing is requested.
        if (intent != null && intent.getBooleanExtra(ADD_ITEM_PARAM_NAME, false)) {
            headersFragment.requestAddItem();
        }
        // Sent after createFragment's defaults, so it hides counts and changes the name hint while
        // the other options stay enabled.
        ItemUIOptionsUpdate update = new ItemUIOptionsUpdate();
        update.setShowCount(false);
        update.setNameEditHintResId(R.string.name_lists_editor_hint);
        headersFragment.updateOptions(update);
        // The default list's header cannot be deleted.
        headersFragment.setItemUIOptions(ListFragment.DEFAULT_LIST_NAME, createDefaultListOptionsUpdate());
        headersFragment.setOnNewItemAddedListener(tabSwitcher);
        // Dialog answers arrive at onPositiveClick and onNegativeClick below.
        headersFragment.setDeleteConfirmation(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer, headersFragment);
        ft.commit();

        // addClientListener passes this field unchanged, so it is null until this line runs.
        listClient = new ListHeadersListClient(uuid, createFirebaseAuthenticator(uuid));
    }

    @Override
    public void addClientListener(Consumer<ListClient> consumer) {
        // The consumer is called at once with the current client rather than stored for later.
        consumer.consume(listClient);
    }

    @Override
    ListFragment getActiveFragment() {
        return headersFragment;
    }

    private ItemUIOptionsUpdate createDefaultListOptionsUpdate() {
        ItemUIOptionsUpdate update = new ItemUIOptionsUpdate();
        update.setDeleteAllowed(false);
        return update;
    }

    @Override
    public void onPositiveClick(String listKey, String eventSource) {
        // The dialog reports to the activity, so the answer is passed on to the headers fragment's
        // callback.
        headersFragment.getDeleteConfirmationCallback().onPositiveClick(listKey, eventSource);
    }

    @Override
    public void onNegativeClick(String listKey) {
        headersFragment.getDeleteConfirmationCallback().onNegativeClick(listKey);
    }
}

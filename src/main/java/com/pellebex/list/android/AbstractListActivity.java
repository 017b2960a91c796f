/*
 * Builds the shared list screen, with a toolbar, a floating action button and a ListDao that
 * stores the list id, app instance id and last version code. Subclasses supply the fragment in
 * view through getActiveFragment, and button clicks and back presses go to that fragment. Because
 * `analytics` is set in BaseActivity.onCreate and listDao here, subclasses must call
 * super.onCreate before getListId, applyUuid or getListDao.
 */
package com.pellebex.list.android;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.pellebex.list.android.client.FirebaseAuthenticator;
import com.pellebex.list.android.client.ListClient;
import com.pellebex.list.android.listfragment.ItemUIOptionsUpdate;
import com.pellebex.list.android.listfragment.ListFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AbstractListActivity extends BaseActivity {

    private FloatingActionButton fab;
    private ListDao listDao;

    /**
     * When getActiveFragment returns null the click is dropped.
     */
    private final View.OnClickListener fabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ListFragment listFragment = getActiveFragment();
            if (listFragment != null) {
                listFragment.addItemOnClick();
            }
        }
    };

    /**
     * Lets other code show or hide the button through getFabInterface; fab is assigned only in
     * onCreate, so a call before that throws NullPointerException.
     */
    private final FabInterface fabInterface = new FabInterface() {
        @Override
        public void show() {
            fab.show();
        }

        @Override
        public void hide() {
            fab.hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(fabOnClickListener);

        listDao = new ListDao(this);

        handleVersionUpdate();
    }

    @Override
    public void onBackPressed() {
        ListFragment listFragment = getActiveFragment();
        // The fragment gets the first chance; only when it returns false, or no fragment exists,
        // does the default back handling run.
        boolean stopPropagating = listFragment != null && listFragment.handleBackPress();

        if (!stopPropagating) {
            super.onBackPressed();
        }
    }

    FirebaseAuthenticator createFirebaseAuthenticator(String uuid) {
        return new FirebaseAuthenticator(
                uuid,
                getString(R.string.tokenUrlFormat),
                getString(R.string.versionName)
        );
    }

    abstract ListFragment getActiveFragment();

    /**
     * Creates a fragment for listKey with counts, deleting, marking bought and editing all
     * enabled; callers can send more option updates afterwards.
     */
    ListFragment createFragment(String listKey) {
        ListFragment listFragment = new ListFragment();
        ItemUIOptionsUpdate update = new ItemUIOptionsUpdate();
        update.setShowCount(true);
        update.setDeleteAllowed(true);
        update.setBoughtAllowed(true);
        update.setEditAllowed(true);
        listFragment.updateOptions(update);
        listFragment.setListKey(listKey);

        return listFragment;
    }

    public abstract void addClientListener(Consumer<ListClient> consumer);

    String getAppInstanceId() {
        return listDao.getAppInstanceId();
    }

    /**
     * Joins the ids into one user id, for example uuid "abc" and instance id "x1" give "abc/x1",
     * and tags both crash and analytics reports with it.
     */
    void applyUuid(String uuid) {
        String appInstanceId = getAppInstanceId();

        String userId = uuid + "/" + appInstanceId;
        FirebaseCrashlytics.getInstance().setUserId(userId);
        analytics.setUserId(userId);
        analytics.setUserProperty("shopping_list_uuid", uuid);
        analytics.setUserProperty("app_instance_id", appInstanceId);
    }

    String getListId() {
        return listDao.getListId();
    }

    /**
     * With null, the stored list id is kept and returned; otherwise newId is stored and returned,
     * so the result is always the id now in effect.
     */
    String initUuid(@Nullable String newId) {
        if (newId == null) {
            return listDao.getListId();
        }

        listDao.setListId(newId);
        return newId;
    }

    /**
     * The stored previous version is overwritten with this build's version code.
     */
    private void handleVersionUpdate() {
        listDao.getPreviousVersion();
        int currentVersion = getResources().getInteger(R.integer.versionCode);
        listDao.setPreviousVersion(currentVersion);
    }

    ListDao getListDao() {
        return listDao;
    }

    public FabInterface getFabInterface() {
        return fabInterface;
    }
}

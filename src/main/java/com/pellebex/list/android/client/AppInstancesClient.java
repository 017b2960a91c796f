/*
 * Registers this app installation, with its app version, under
 * lists/<listId>/instances/<appInstanceId> and watches the whole instances node.
 * setInstancesListener waits for authentication and then attaches one value listener. Each
 * snapshot makes sure this instance exists with the current version, then hands the full map to
 * the consumer. A cancelled listener is re-attached up to MAX_ERRORS times in a row, and any
 * delivered snapshot resets that count.
 */
package com.pellebex.list.android.client;

import com.pellebex.list.android.Consumer;
import com.pellebex.list.model.AppInstance;
import com.pellebex.list.util.Log;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class AppInstancesClient extends FirebaseClient {

    private final Log log = new Log(AppInstancesClient.class);
    private final String appInstanceId;
    private final String appVersion;
    /**
     * True from setInstancesListener until removeInstancesListener; the authentication callback
     * checks it, so a removal that happens first prevents the attach.
     */
    private boolean listening;
    private Consumer<Map<String, AppInstance>> instancesListener;

    public AppInstancesClient(String listId, String appInstanceId, String appVersion,
                              FirebaseAuthenticator firebaseAuthenticator) {
        super(listId, firebaseAuthenticator);
        this.appInstanceId = appInstanceId;
        this.appVersion = appVersion;
    }

    private void addThisInstanceToInstances() {
        // Writes a fresh AppInstance holding only the version, replacing whatever was stored at
        // this instance's key.
        AppInstance appInstance = new AppInstance();
        appInstance.setAppVersion(appVersion);
        getInstanceRef().setValue(appInstance);
    }

    private void setAppVersion(AppInstance appInstance) {
        // Writes just the appVersion child, and only when the stored version is missing or
        // differs, so a matching version causes no write.
        if (appInstance.getAppVersion() == null || !appInstance.getAppVersion().equals(appVersion)) {
            getInstanceRef().child("appVersion").setValue(appVersion);
        }
    }

    private DatabaseReference getInstancesRef() {
        return getListsHolderRef().child("instances");
    }

    private DatabaseReference getInstanceRef() {
        return getInstancesRef().child(appInstanceId);
    }

    public void setInstancesListener(Consumer<Map<String, AppInstance>> instancesListener) {
        this.instancesListener = instancesListener;
        // Detaching first keeps a single registration of the shared instancesValueEventListener
        // when this is called again, including the retry from onCancelled.
        if (listening) {
            removeInstancesListener();
        }
        // Set before authentication finishes, so a remove that comes before the add completes
        // stops the add.
        listening = true;
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                if (listening) {
                    getInstancesRef().addValueEventListener(instancesValueEventListener);
                }
            }
        });
    }

    public void removeInstancesListener() {
        getInstancesRef().removeEventListener(instancesValueEventListener);
        listening = false;
    }

    private final ValueEventListener instancesValueEventListener = new ValueEventListener() {

        private int errors = 0;

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Any delivered snapshot ends a run of cancellations, so the retry limit applies to
            // consecutive errors only.
            errors = 0;
            if (dataSnapshot.exists()) {
                Map<String, AppInstance> value = dataSnapshot.getValue(
                        new GenericTypeIndicator<Map<String, AppInstance>>() {});
                if (value != null) {
                    AppInstance appInstance = value.get(appInstanceId);
                    if (appInstance == null) {
                        // this app instance not present in the list of app instances
                        addThisInstanceToInstances();
                    } else {
                        setAppVersion(appInstance);
                    }

                    // The consumer gets the map as read. Right after this instance was added or
                    // its version changed, the map can still lack that entry or show the old
                    // version; the write then produces another snapshot.
                    if (instancesListener != null) {
                        instancesListener.consume(value);
                    }
                } else {
                    log.warn("instancesValueEventListener: dataSnapshot.exists() is true but" +
                            " dataSnapshot.getValue is null");
                }
            } else {
                // no instances -> add this instance
                addThisInstanceToInstances();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // With MAX_ERRORS at 2, two consecutive cancellations are retried and a third leaves
            // the listener detached. Retries happen only while a consumer is set, and they go
            // through setInstancesListener, so they wait for authentication again.
            if (errors < MAX_ERRORS) {
                errors++;
                if (instancesListener != null) {
                    setInstancesListener(instancesListener);
                }
            }
        }
    };
}

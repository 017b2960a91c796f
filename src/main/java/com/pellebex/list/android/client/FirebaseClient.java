/*
 * Base for the database clients: holds the list id, resolves the lists/<listId> root node, and
 * routes every authenticated operation through the shared FirebaseAuthenticator.
 */
package com.pellebex.list.android.client;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

abstract class FirebaseClient {

    /**
     * Number of consecutive listener cancellations that subclasses retry before they stop.
     */
    static final int MAX_ERRORS = 2;

    private final FirebaseDatabase database = FirebaseDatabase.getInstance();
    private final String listId;
    private final FirebaseAuthenticator firebaseAuthenticator;

    FirebaseClient(String listId, FirebaseAuthenticator firebaseAuthenticator) {
        this.listId = listId;
        this.firebaseAuthenticator = firebaseAuthenticator;
    }

    DatabaseReference getListsHolderRef() {
        return database.getReference("lists").child(listId);
    }

    void doWithAuthenticated(OnSuccessListener<FirebaseUser> onAuthenticatedListener) {
        firebaseAuthenticator.doWithAuthenticated(onAuthenticatedListener);
    }
}

/*
 * ListClient for ordinary lists: each list key maps to its own node under lists/<listId>/lists,
 * and every item change stamps that list's lastModified.
 */
package com.pellebex.list.android.client;

import com.google.firebase.database.DatabaseReference;

public class BuyListListClient extends ListClient {

    public BuyListListClient(String listId, FirebaseAuthenticator firebaseAuthenticator) {
        super(listId, firebaseAuthenticator);
    }

    @Override
    DatabaseReference getListRef(String listKey) {
        return getListsRef().child(listKey);
    }

    @Override
    boolean useLastModified() {
        return true;
    }
}

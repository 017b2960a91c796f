/*
 * ListClient for the list of lists: every list key resolves to the single headers node under
 * lists/<listId>, so its items are the header entries, and no lastModified is written. Deleting a
 * header also removes the list stored under the same key in lists/<listId>/lists. getHeadersOnce
 * reads the headers node once without going through doWithAuthenticated.
 */
package com.pellebex.list.android.client;

import com.pellebex.list.android.Consumer;
import com.pellebex.list.model.BuyList;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class ListHeadersListClient extends ListClient {

    public ListHeadersListClient(String listId, FirebaseAuthenticator firebaseAuthenticator) {
        super(listId, firebaseAuthenticator);
    }

    @Override
    DatabaseReference getListRef(String listKey) {
        // The listKey argument is ignored, which lets getHeadersOnce pass null.
        return getListsHolderRef().child("headers");
    }

    @Override
    public void deleteItem(final String listKey, final String itemKey) {
        super.deleteItem(listKey, itemKey);
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                // The header's item key is used as the list key, so the list's own node and its
                // items are removed with it.
                getListsRef().child(itemKey).removeValue();
            }
        });
    }

    @Override
    boolean useLastModified() {
        return false;
    }

    public void getHeadersOnce(final Consumer<BuyList> headersConsumer) {
        getListRef(null).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives the consumer null rather than an empty BuyList; a cancelled
                // read calls nothing.
                BuyList headers = dataSnapshot.exists() ? dataSnapshot.getValue(BuyList.class) : null;
                headersConsumer.consume(headers);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}

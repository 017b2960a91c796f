/*
 * Reads and writes the items of lists stored at getListRef(listKey)/items; subclasses choose where
 * each list lives and whether changes stamp lastModified. Every write waits for
 * doWithAuthenticated and then calls touch. Child listeners are tracked per list key, so a later
 * add replaces an earlier one, and a remove or a newer add cancels an attach still waiting for
 * authentication. A cancelled listener re-registers itself up to MAX_ERRORS times in a row.
 */
package com.pellebex.list.android.client;

import com.pellebex.list.model.Item;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public abstract class ListClient extends FirebaseClient {

    /**
     * The listener most recently requested for each list key; the authentication callback compares
     * against it to decide whether to attach.
     */
    private final Map<String, ListChangeChildEventListener> listChangeChildEventListeners = new HashMap<>();
    /**
     * Whether a listener was requested for the key and not removed since; a key never added reads
     * as null.
     */
    private final Map<String, Boolean> listening = new HashMap<>();
    /**
     * Consecutive cancellations per list key. Kept here because each retry registers a new
     * listener.
     */
    private final Map<String, Integer> errors = new HashMap<>();

    ListClient(String listId, FirebaseAuthenticator firebaseAuthenticator) {
        super(listId, firebaseAuthenticator);
    }

    public void deleteAll(final String listKey) {
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                getItemsRef(listKey).removeValue();
                // touch runs after the remove within the same callback, so both writes go out only
                // after authentication.
                touch(listKey);
            }
        });
    }

    public void addListChangeListener(final String listKey, final ListChangeListener listChangeListener) {
        // Comparing with == works because put(listKey, true) autoboxes through Boolean.valueOf,
        // which returns the Boolean.TRUE constant; a missing key gives null and skips the remove.
        if (listening.get(listKey) == Boolean.TRUE) {
            removeListChangeListener(listKey);
        }
        listening.put(listKey, true);
        final ListChangeChildEventListener eventListener = new ListChangeChildEventListener(listKey, listChangeListener);
        listChangeChildEventListeners.put(listKey, eventListener);
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                // Skipped when a remove or a later add came before authentication finished.
                if (listChangeChildEventListeners.get(listKey) == eventListener) {
                    getItemsRef(listKey).addChildEventListener(eventListener);
                }
            }
        });
    }

    public void removeListChangeListener(String listKey) {
        // Removing the map entry is what stops a pending authentication callback from attaching
        // this listener.
        ListChangeChildEventListener eventListener = listChangeChildEventListeners.remove(listKey);
        if (eventListener != null) {
            getItemsRef(listKey).removeEventListener(eventListener);
        }
        listening.put(listKey, false);
    }

    public void deleteItem(final String listKey, final String itemKey) {
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                getItemRef(listKey, itemKey).removeValue();
                touch(listKey);
            }
        });
    }

    public void addOrUpdateItem(final String listKey, final String itemKey, final Item item) {
        // A null itemKey means a new item with a generated key; otherwise only the item's non-null
        // fields are written.
        if (itemKey != null) {
            updateItem(listKey, itemKey, item);
        } else {
            addItem(listKey, item);
        }
    }

    private void updateItem(final String listKey, final String itemKey, Item item) {
        // Only non-null fields go into the update, so updateChildren leaves the other fields as
        // stored; an Item with just a name set changes only "name". The field values are read now,
        // at call time, before authentication finishes.
        final Map<String, Object> updates = new HashMap<>();
        if (item.getAmount() != null) {
            updates.put("amount", item.getAmount());
        }
        if (item.getState() != null) {
            updates.put("state", item.getState());
        }
        if (item.getOrder() != null) {
            updates.put("order", item.getOrder());
        }
        if (item.getName() != null) {
            updates.put("name", item.getName());
        }
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                getItemRef(listKey, itemKey).updateChildren(updates);
                touch(listKey);
            }
        });
    }

    private void addItem(final String listKey, final Item item) {
        doWithAuthenticated(new OnSuccessListener<FirebaseUser>() {
            @Override
            public void onSuccess(FirebaseUser user) {
                // push() creates a new child with a generated key, so adding the same Item twice
                // stores two entries.
                getItemsRef(listKey).push().setValue(item);
                touch(listKey);
            }
        });
    }

    private class ListChangeChildEventListener implements ChildEventListener {

        private final String listKey;
        private final ListChangeListener listChangeListener;

        private ListChangeChildEventListener(String listKey, ListChangeListener listChangeListener) {
            this.listKey = listKey;
            this.listChangeListener = listChangeListener;
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // Any event resets the key's cancellation count, so only consecutive cancellations
            // count toward MAX_ERRORS.
            onSuccess();
            Item item = dataSnapshot.getValue(Item.class);
            listChangeListener.onChildAdded(dataSnapshot.getKey(), item);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            onSuccess();
            Item item = dataSnapshot.getValue(Item.class);
            listChangeListener.onChildChanged(dataSnapshot.getKey(), item);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            onSuccess();
            listChangeListener.onChildRemoved(dataSnapshot.getKey());
        }

        /**
         * Moves are not reported to the ListChangeListener.
         */
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Dropping the entry first means the retry's removeListChangeListener has no cancelled
            // listener to detach. Once retries are exhausted, the key keeps no registered listener
            // while its listening flag stays true.
            listChangeChildEventListeners.remove(listKey);
            // Example with MAX_ERRORS 2: the first cancel reads 0, stores 1 and retries; the
            // second reads 1, stores 2 and retries; the third reads 2 and stops.
            int count = errors.containsKey(listKey) ? errors.get(listKey) : 0;
            if (count < MAX_ERRORS) {
                errors.put(listKey, count + 1);
                addListChangeListener(listKey, listChangeListener);
            }
        }

        private void onSuccess() {
            errors.remove(listKey);
        }
    }

    private void touch(String listKey) {
        if (useLastModified()) {
            // ServerValue.TIMESTAMP is replaced by the server's clock on write, so the stamp does
            // not depend on the device time.
            getListRef(listKey).child("lastModified").setValue(ServerValue.TIMESTAMP);
        }
    }

    abstract DatabaseReference getListRef(String listKey);

    abstract boolean useLastModified();

    DatabaseReference getListsRef() {
        return getListsHolderRef().child("lists");
    }

    private DatabaseReference getItemsRef(String listKey) {
        return getListRef(listKey).child("items");
    }

    private DatabaseReference getItemRef(String listKey, String itemKey) {
        return getItemsRef(listKey).child(itemKey);
    }
}

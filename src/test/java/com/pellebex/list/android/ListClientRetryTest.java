/*
 * Checks how a list client reacts when the database cancels its child listener: it registers again
 * after each cancellation, up to a limit of errors in a row. The test reads the client's private
 * listener map by reflection. It removes and cancels the current listener a given number of times,
 * then writes an item and returns the ids the change listener heard.
 */
package com.pellebex.list.android;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.pellebex.list.android.client.BuyListListClient;
import com.pellebex.list.android.client.FirebaseAuthenticator;
import com.pellebex.list.android.client.ListChangeListener;
import com.pellebex.list.android.client.ListClient;
import com.pellebex.list.model.Item;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ListClientRetryTest extends AppTest {

    private final List<String> heard = new ArrayList<>();

    @Test
    public void aCancelledListenerRegistersAgainUntilMaxErrorsInARow() throws Exception {
        // After two cancellations in a row the client still listens and hears item a. After three
        // it has stopped, so nothing is heard.
        assertEquals(Collections.singletonList("a"), heardAfterCancelling("twice", 2));
        assertEquals(Collections.emptyList(), heardAfterCancelling("thrice", 3));
    }

    /**
     * Listens to an empty list, cancels its listener the given number of times in a row as the
     * database does, then adds an item.
     */
    @SuppressWarnings("unchecked")
    private List<String> heardAfterCancelling(String listId, int times) throws Exception {
        // heard is shared between calls, so it is cleared first. Each call uses its own list id so
        // the runs do not see each other's data.
        heard.clear();
        BuyListListClient client = new BuyListListClient(listId,
                new FirebaseAuthenticator(listId, context().getString(R.string.tokenUrlFormat), "1.0"));
        client.addListChangeListener("default", new ListChangeListener() {
            @Override
            public void onChildAdded(String id, Item item) {
                heard.add(id);
            }

            @Override
            public void onChildChanged(String id, Item item) {
            }

            @Override
            public void onChildRemoved(String id) {
            }
        });
        settle(listId);
        String items = "lists/" + listId + "/lists/default/items";
        // The map is private, so it is read by reflection. Each round fetches the current entry,
        // so it gets whichever listener the client registered last.
        Field field = ListClient.class.getDeclaredField("listChangeChildEventListeners");
        field.setAccessible(true);
        for (int i = 0; i < times; i++) {
            ChildEventListener listener = ((Map<String, ChildEventListener>) field.get(client)).get("default");
            // The listener is removed before onCancelled is called, so later writes reach the
            // client only through a new registration.
            FirebaseDatabase.getInstance().getReference(items).removeEventListener(listener);
            listener.onCancelled(new DatabaseError());
            settle(listId);
        }
        // Writing just the name of a creates the item with id a.
        FirebaseDatabase.getInstance().getReference(items + "/a/name").setValue("Tea");
        settle(listId);
        return heard;
    }
}

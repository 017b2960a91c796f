/*
 * Receives item additions, changes and removals for one watched list, keyed by item id.
 */
package com.pellebex.list.android.client;

import com.pellebex.list.model.Item;

public interface ListChangeListener {

    void onChildAdded(String id, Item item);

    void onChildChanged(String id, Item item);

    void onChildRemoved(String id);
}

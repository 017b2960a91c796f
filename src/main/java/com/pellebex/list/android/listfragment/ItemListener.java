/*
 * Callbacks through which ItemAdapter hands its owner removals, swipe and tap actions, saved edits
 * and add cancellation.
 */
package com.pellebex.list.android.listfragment;

import com.pellebex.list.android.ItemAction;
import com.pellebex.list.model.Item;

interface ItemListener {
    void removeItemOnClick(String itemKey);
    void onAction(String itemKey, ItemAction action);
    void addOrUpdateItem(String itemKey, Item item);
    void cancelAdding();
}

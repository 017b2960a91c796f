/*
 * Checks the order numbers OrderGetter gives to a new item and to an item moved to a position. The
 * lists are built by items(), where a negative number marks a bought item. The second argument to
 * fromItems says whether bought items go to the bottom.
 */
package com.pellebex.list.android.listfragment;

import com.pellebex.list.model.Item;
import com.pellebex.list.model.State;

import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class OrderGetterTest {

    @Test
    public void newItemGoesOnePastTheLastActiveItem() {
        // An empty list gives 1. Otherwise the result is the last active order plus one, for
        // example 4 + 1 = 5.
        assertEquals(1, OrderGetter.fromItems(items(), true).getOrderForNewItem(), 0);
        assertEquals(5, OrderGetter.fromItems(items(1, 4), true).getOrderForNewItem(), 0);
        // Without bought items at the bottom, the bought 6 counts as the last item.
        assertEquals(7, OrderGetter.fromItems(items(1, -6), false).getOrderForNewItem(), 0);
    }

    @Test
    public void ordersOfBoughtItemsAreSkippedByHalvingTowardThePrevious() {
        // With active 1 and bought 2, the new item goes halfway between them at 1.5. When 1.5 is
        // also bought, the gap halves again, giving (1 + 1.5) / 2 = 1.25.
        assertEquals(1.5, OrderGetter.fromItems(items(1, -2), true).getOrderForNewItem(), 0);
        assertEquals(1.25, OrderGetter.fromItems(items(1, -2, -1.5), true).getOrderForNewItem(), 0);
    }

    @Test
    public void movedItemGetsAnOrderBetweenItsNewNeighbours() {
        // At the front, the moved item gets half the next order, 1 / 2 = 0.5. Between 1 and 2 it
        // gets their mean, 1.5. With only a bought item after it, it gets the previous order plus
        // one, 2 + 1 = 3.
        assertEquals(0.5, OrderGetter.fromItems(items(3, 1, 2), true).getOrderForMovedItem(0), 0);
        assertEquals(1.5, OrderGetter.fromItems(items(1, 3, 2), true).getOrderForMovedItem(1), 0);
        assertEquals(3, OrderGetter.fromItems(items(1, 2, 0.5, -7), true).getOrderForMovedItem(2), 0);
    }

    /**
     * Items with these orders, in this order; a negative order stands for a bought item.
     */
    private static List<Map.Entry<String, Item>> items(double... orders) {
        List<Map.Entry<String, Item>> items = new ArrayList<>();
        for (double order : orders) {
            Item item = new Item();
            // The order stored is the absolute value, so -6 gives a bought item with order 6. Each
            // key is "key" plus the list size at that moment, so keys stay distinct.
            item.setOrder(Math.abs(order));
            item.setState(order < 0 ? State.BOUGHT : State.ACTIVE);
            items.add(new AbstractMap.SimpleEntry<>("key" + items.size(), item));
        }
        return items;
    }
}

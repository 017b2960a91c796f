/*
 * Computes fractional order values for a new or moved item from the current sorted item list.
 * fromItems collects the orderable items, which are the active ones, or every item when bought
 * items do not go to the bottom, along with the orders of bought items. Each getter picks prev and
 * next bounds, and orderBetween picks a value between them that no bought item already uses.
 */
package com.pellebex.list.android.listfragment;

import com.pellebex.list.model.Item;
import com.pellebex.list.model.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OrderGetter {

    private final List<Item> activeItems;
    private final List<Double> boughtItemOrders;

    private OrderGetter(List<Item> activeItems, List<Double> boughtItemOrders) {
        this.activeItems = activeItems;
        this.boughtItemOrders = boughtItemOrders;
    }

    static OrderGetter fromItems(List<Map.Entry<String, Item>> items, boolean boughtItemsGoToBottom) {
        List<Item> activeItems = new ArrayList<>();
        List<Double> boughtItemOrders = new ArrayList<>();
        for (Map.Entry<String, Item> entry : items) {
            Item item = entry.getValue();
            // With boughtItemsGoToBottom false, every item is orderable and no bought orders are
            // collected, so orderBetween never retries.
            if (item.getState() == State.ACTIVE || !boughtItemsGoToBottom) {
                activeItems.add(item);
            }
            if (boughtItemsGoToBottom && item.getState() == State.BOUGHT) {
                boughtItemOrders.add(item.getOrder());
            }
        }
        return new OrderGetter(activeItems, boughtItemOrders);
    }

    double getOrderForNewItem() {
        double prev = 0;
        if (activeItems.size() > 0) {
            prev = activeItems.get(activeItems.size() - 1).getOrder();
        }
        double next = prev + 2.0;
        return orderBetween(prev, next);
    }

    double getOrderForMovedItem(int index) {
        double prev = 0;
        // index is a row position in the fragment's list, used here as an index into activeItems.
        // Position 0 has lower bound 0, and the last position uses prev + 2 as its upper bound.
        if (index != 0) {
            prev = activeItems.get(index - 1).getOrder();
        }
        double next = index == activeItems.size() - 1 ? prev + 2.0 : activeItems.get(index + 1).getOrder();
        return orderBetween(prev, next);
    }

    private double orderBetween(double prev, double next) {
        // The first candidate is the midpoint; each retry takes the midpoint between prev and the
        // last candidate. Example: prev 4, next 6 tries 5, then 4.5, then 4.25 while the candidate
        // matches a bought order.
        double average = prev + next;
        double result;
        do {
            average /= 2.0;
            result = average;
            average += prev;
        } while (boughtItemOrders.contains(result));
        return result;
    }
}

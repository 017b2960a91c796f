/*
 * Checks BuyList's comparator for both order types, with and without bought items moved down, and
 * checks the order that sortedHeaders returns. The fixture holds one bought item, one item with no
 * order, one with no name and one plain item, so each rule decides at least one pair.
 */
package com.pellebex.list.model;

import com.pellebex.list.android.OrderType;

import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BuyListTest {

    private final List<Map.Entry<String, Item>> items = Arrays.asList(
            entry("banana", 2d, State.BOUGHT),
            entry("Cherry", null, State.ACTIVE),
            entry(null, 3d, State.ACTIVE),
            entry("apple", 1d, State.ACTIVE));

    @Test
    public void manualOrderPutsItemsWithoutOrderFirst() {
        // Manual order puts Cherry, which has no order, first and then ascends through orders 1, 2
        // and 3. With bought items down, banana at order 2 moves after the unnamed item at order
        // 3.
        assertEquals(Arrays.asList("Cherry", "apple", "banana", null), sorted(false, OrderType.MANUAL));
        assertEquals(Arrays.asList("Cherry", "apple", null, "banana"), sorted(true, OrderType.MANUAL));
    }

    @Test
    public void alphabetIgnoresCaseAndPutsItemsWithoutNameFirst() {
        // Names compare ignoring case, so Cherry comes after banana, and the unnamed item comes
        // first. With bought items down, banana moves to the end.
        assertEquals(Arrays.asList(null, "apple", "banana", "Cherry"), sorted(false, OrderType.ALPHABET));
        assertEquals(Arrays.asList(null, "apple", "Cherry", "banana"), sorted(true, OrderType.ALPHABET));
    }

    @Test
    public void headersAreSortedByManualOrderWhateverTheirState() {
        BuyList headers = new BuyList();
        for (Map.Entry<String, Item> entry : items) {
            // The key is the name + "", so each item gets a distinct key, the unnamed one the
            // string "null".
            headers.getItems().put(entry.getValue().getName() + "", entry.getValue());
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Item> entry : headers.sortedHeaders()) {
            names.add(entry.getValue().getName());
        }
        // The result matches the manual order without bought items moved, so banana's bought state
        // does not move it among headers.
        assertEquals(Arrays.asList("Cherry", "apple", "banana", null), names);
    }

    private List<String> sorted(boolean boughtItemsGoDown, OrderType orderType) {
        // Sorting a copy leaves the fixture list in its declared order for the next call.
        List<Map.Entry<String, Item>> sorted = new ArrayList<>(items);
        Collections.sort(sorted, BuyList.getComparator(boughtItemsGoDown, orderType));
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Item> entry : sorted) {
            names.add(entry.getValue().getName());
        }
        return names;
    }

    private static Map.Entry<String, Item> entry(String name, Double order, State state) {
        Item item = new Item();
        item.setName(name);
        item.setOrder(order);
        item.setState(state);
        // Concatenating a null name with "" gives the key "null", so no entry has a null key.
        return new AbstractMap.SimpleEntry<>(name + "", item);
    }
}

/*
 * Holds a map of items keyed by string and supplies the comparators that order its entries. Four
 * static comparators are built once: by case-insensitive name or by numeric order, each optionally
 * preceded by a state weight that puts ACTIVE items above BOUGHT ones. getComparator picks one of
 * them, and sortedHeaders applies the plain manual-order variant to a copy of the entries.
 */
package com.pellebex.list.model;

import com.pellebex.list.android.OrderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyList {

    private static final Comparator<Map.Entry<String, Item>> comparatorAlphabet;
    private static final Comparator<Map.Entry<String, Item>> comparator;
    private static final Comparator<Map.Entry<String, Item>> comparatorAlphabetBoughtItemsGoDown;
    private static final Comparator<Map.Entry<String, Item>> comparatorBoughtItemsGoDown;
    /**
     * Sort weights by state. A state absent from this map, including null, weighs 0 through
     * getStateWeight and so sorts before ACTIVE.
     */
    private static final Map<State, Integer> STATE_WEIGHTS = new HashMap<>();

    static {
        STATE_WEIGHTS.put(State.ACTIVE, 1);
        STATE_WEIGHTS.put(State.BOUGHT, 2);
        comparatorAlphabet = new Comparator<Map.Entry<String, Item>>() {
            @Override
            public int compare(Map.Entry<String, Item> o1, Map.Entry<String, Item> o2) {
                String name1 = o1.getValue().getName();
                String name2 = o2.getValue().getName();
                // A null name sorts before any non-null name, e.g. names ["b", null, "A"] order as
                // null, "A", "b"; two nulls compare equal.
                return name1 != null && name2 != null ? name1.toLowerCase().compareTo(name2.toLowerCase()) : name1 != null ? 1 : name2 != null ? -1 : 0;
            }
        };
        comparatorAlphabetBoughtItemsGoDown = new Comparator<Map.Entry<String, Item>>() {
            @Override
            public int compare(Map.Entry<String, Item> o1, Map.Entry<String, Item> o2) {
                State s1 = o1.getValue().getState();
                State s2 = o2.getValue().getState();
                // Different states compare by weight only, so every ACTIVE entry precedes every
                // BOUGHT entry whatever its name; equal states fall back to the name order.
                if (s1 != s2) {
                    return getStateWeight(s1).compareTo(getStateWeight(s2));
                }
                return comparatorAlphabet.compare(o1, o2);
            }
        };
        comparator = new Comparator<Map.Entry<String, Item>>() {
            @Override
            public int compare(Map.Entry<String, Item> o1, Map.Entry<String, Item> o2) {
                Double order1 = o1.getValue().getOrder();
                Double order2 = o2.getValue().getOrder();
                // Same null handling as for names: orders [2.0, null, 1.0] sort as null, 1.0, 2.0.
                return order1 != null && order2 != null ? order1.compareTo(order2) : order1 != null ? 1 : order2 != null ? -1 : 0;
            }
        };
        comparatorBoughtItemsGoDown = new Comparator<Map.Entry<String, Item>>() {
            @Override
            public int compare(Map.Entry<String, Item> o1, Map.Entry<String, Item> o2) {
                State s1 = o1.getValue().getState();
                State s2 = o2.getValue().getState();
                if (s1 != s2) {
                    return getStateWeight(s1).compareTo(getStateWeight(s2));
                }
                return comparator.compare(o1, o2);
            }
        };
    }

    /**
     * Keyed by item key. getItems exposes this map itself, so callers add and remove entries
     * directly.
     */
    private final Map<String, Item> items = new HashMap<>();
    private String displayName;

    public Map<String, Item> getItems() {
        return items;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Map.Entry<String, Item>> sortedHeaders() {
        // Sorts a new list, so the map's own iteration order is untouched; the sort is redone on
        // every call.
        List<Map.Entry<String, Item>> entries = new ArrayList<>(items.entrySet());
        Collections.sort(entries, getComparator(false, OrderType.MANUAL));
        return entries;
    }

    public static Comparator<Map.Entry<String, Item>> getComparator(final boolean boughtItemsGoDown, OrderType orderType) {
        // Any order type other than ALPHABET, null included, selects the order-based comparators.
        return orderType == OrderType.ALPHABET ?
            (boughtItemsGoDown ? comparatorAlphabetBoughtItemsGoDown : comparatorAlphabet) : (boughtItemsGoDown ? comparatorBoughtItemsGoDown : comparator);
    }

    private static Integer getStateWeight(State state) {
        if (STATE_WEIGHTS.containsKey(state)) {
            return STATE_WEIGHTS.get(state);
        } else {
            return 0;
        }
    }
}

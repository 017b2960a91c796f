/*
 * Sort orders for list items, with a lookup that returns the default for null or unknown names.
 */
package com.pellebex.list.android;

public enum OrderType {

    MANUAL,
    ALPHABET,
    ;

    public static OrderType valueOfOrDefault(String value, OrderType defaultValue) {
        for (OrderType orderType : OrderType.values()) {
            if (orderType.name().equals(value)) {
                return orderType;
            }
        }
        return defaultValue;
    }
}

/*
 * Actions an item can take. valueOfOrDefault turns a stored name back into an action and returns
 * the given default for null or unknown names.
 */
package com.pellebex.list.android;

public enum ItemAction {
    NOTHING,
    DELETE,
    BOUGHT,
    EDIT;

    static ItemAction valueOfOrDefault(String actionName, ItemAction defaultAction) {
        for (ItemAction action : ItemAction.values()) {
            if (action.name().equals(actionName)) {
                return action;
            }
        }

        return defaultAction;
    }
}

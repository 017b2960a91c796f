/*
 * Keeps a menu item's visibility and action placement in step with values that may change before
 * the menu is inflated. Setters store the wanted value and apply it only once a MenuItem is
 * attached. The current-value fields record what was last applied, so the item is touched only on
 * real changes.
 */
package com.pellebex.list.android;

import android.view.MenuItem;

class MenuItemUpdater {
    private boolean showAsActionCurrentValue;
    private boolean showCurrentValue;
    private boolean showAsAction;
    private boolean show;
    private MenuItem menuItem;

    /**
     * The constructor values count as already applied, so the item changes only after a setter
     * moves away from them.
     */
    MenuItemUpdater(boolean show, boolean showAsAction) {
        this.show = show;
        this.showCurrentValue = show;
        this.showAsAction = showAsAction;
        this.showAsActionCurrentValue = showAsAction;
    }

    void setShowAsAction(boolean value) {
        this.showAsAction = value;
        if (menuItem != null) {
            updateStateIfNeeded();
        }
    }

    void setShow(boolean value) {
        this.show = value;
        if (menuItem != null) {
            updateStateIfNeeded();
        }
    }

    void updateMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        updateStateIfNeeded();
    }

    private void updateStateIfNeeded() {
        if (showAsActionCurrentValue != showAsAction) {
            // SHOW_AS_ACTION_NEVER keeps the item in the overflow menu.
            menuItem.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
            showAsActionCurrentValue = showAsAction;
        }
        if (showCurrentValue != show) {
            menuItem.setVisible(show);
            showCurrentValue = show;
        }
    }

}

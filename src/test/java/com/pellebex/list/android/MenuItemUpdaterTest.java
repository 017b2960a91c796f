/*
 * Tests MenuItemUpdater. Values set before updateMenuItem binds an item are applied when it binds,
 * and setters called afterwards change the bound item at once. Constructor values are not pushed
 * to the item when it binds.
 */
package com.pellebex.list.android;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuItemUpdaterTest {

    @Test
    public void valuesSetBeforeBindingApplyWhenBoundAndLaterOnesAtOnce() {
        MenuItemImpl item = item();
        MenuItemUpdater updater = new MenuItemUpdater(true, false);
        updater.setShow(false);
        updater.setShowAsAction(true);
        updater.updateMenuItem(item);
        assertFalse(item.isVisible());
        assertTrue(item.requestsActionButton());

        updater.setShow(true);
        assertTrue(item.isVisible());
    }

    @Test
    public void startValuesCountAsAlreadyApplied() {
        MenuItemImpl item = item();
        // The item is hidden by hand. Binding an updater whose setters were never called leaves it
        // hidden.
        item.setVisible(false);
        new MenuItemUpdater(true, false).updateMenuItem(item);
        assertFalse(item.isVisible());
    }

    private static MenuItemImpl item() {
        // A MenuBuilder yields a real MenuItemImpl without an activity menu.
        return (MenuItemImpl) new MenuBuilder(RuntimeEnvironment.getApplication()).add("item");
    }
}

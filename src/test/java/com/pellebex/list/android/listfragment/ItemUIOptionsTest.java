/*
 * Checks ItemUIOptions, which takes partial updates from ItemUIOptionsUpdate, and the update's
 * round trip through a Bundle. The first test shows that showing the delete button or a swipe
 * action stays off until the matching allowed flag arrives in a later update. It also shows that
 * settings from an earlier update are kept. The second test shows that only the fields that were
 * set go into the Bundle and overwrite the target, and that the target's other fields stay as they
 * were.
 */
package com.pellebex.list.android.listfragment;

import android.os.Bundle;

import com.pellebex.list.android.ItemAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemUIOptionsTest {

    @Test
    public void buttonsAndActionsNeedTheirAllowedFlag() {
        ItemUIOptions options = new ItemUIOptions();
        ItemUIOptionsUpdate update = new ItemUIOptionsUpdate();
        update.setShowDelete(true);
        update.setSwipeRightAction(ItemAction.DELETE);
        update.setSwipeLeftAction(ItemAction.EDIT);
        update.setTouchAction(ItemAction.NOTHING);
        options.update(update);
        // The delete button and the right swipe, which is set to DELETE, are both held back
        // because deleting is not allowed yet.
        assertFalse(options.isShowDelete());
        assertFalse(options.isRightSwipeAllowed());

        ItemUIOptionsUpdate allow = new ItemUIOptionsUpdate();
        allow.setDeleteAllowed(true);
        allow.setBoughtAllowed(true);
        options.update(allow);
        assertTrue(options.isShowDelete());
        assertTrue(options.isRightSwipeAllowed());
        // The left swipe is EDIT and touch is NOTHING, and allowing delete and bought enables
        // neither.
        assertFalse(options.isLeftSwipeAllowed());
        assertFalse(options.isTouchAllowed());
        assertEquals(ItemAction.DELETE, options.getSwipeRightAction());
    }

    @Test
    public void updatesThroughABundleChangeOnlyTheFieldsThatAreSet() {
        ItemUIOptionsUpdate update = new ItemUIOptionsUpdate();
        update.setShowCount(false);
        update.setTouchAction(ItemAction.BOUGHT);
        update.setNameEditHintResId(7);
        Bundle bundle = update.toBundle();
        // Three fields set give three entries, so unset fields are left out of the Bundle instead
        // of being written as null.
        assertEquals(3, bundle.size());

        ItemUIOptionsUpdate target = new ItemUIOptionsUpdate();
        target.setShowCount(true);
        target.setShowEdit(true);
        target.update(bundle);
        assertEquals(false, target.getShowCount());
        // showEdit was not in the Bundle, so the target keeps its own true.
        assertEquals(true, target.getShowEdit());
        assertEquals(ItemAction.BOUGHT, target.getTouchAction());
        assertEquals(7, (int) target.getNameEditHintResId());
    }
}

/*
 * Holds one row's effective display and permission state, built up by applying ItemUIOptionsUpdate
 * objects whose null fields mean leave unchanged. Visibility getters combine a show flag with its
 * permission. Booleans start false and actions start as NOTHING, so nothing is shown or allowed
 * until updates set them.
 */
package com.pellebex.list.android.listfragment;

import com.pellebex.list.android.ItemAction;

class ItemUIOptions {
    private boolean deleteAllowed;
    private boolean boughtAllowed;
    private boolean editAllowed;
    private boolean showDelete;
    private boolean showEdit;
    private boolean showCount;
    private int nameEditHintResId;
    private ItemAction swipeRightAction = ItemAction.NOTHING;
    private ItemAction swipeLeftAction = ItemAction.NOTHING;
    private ItemAction touchAction = ItemAction.NOTHING;

    /**
     * Each non-null field overwrites the stored one. For example, an update carrying only
     * showEdit=true changes showEdit and leaves every other field as it was.
     */
    void update(ItemUIOptionsUpdate other) {
        if (other.getShowDelete() != null) {
            showDelete = other.getShowDelete();
        }
        if (other.getShowEdit() != null) {
            showEdit = other.getShowEdit();
        }
        if (other.getShowCount() != null) {
            showCount = other.getShowCount();
        }
        if (other.getDeleteAllowed() != null) {
            deleteAllowed = other.getDeleteAllowed();
        }
        if (other.getEditAllowed() != null) {
            editAllowed = other.getEditAllowed();
        }
        if (other.getBoughtAllowed() != null) {
            boughtAllowed = other.getBoughtAllowed();
        }
        if (other.getNameEditHintResId() != null) {
            nameEditHintResId = other.getNameEditHintResId();
        }
        if (other.getSwipeRightAction() != null) {
            swipeRightAction = other.getSwipeRightAction();
        }
        if (other.getSwipeLeftAction() != null) {
            swipeLeftAction = other.getSwipeLeftAction();
        }
        if (other.getTouchAction() != null) {
            touchAction = other.getTouchAction();
        }
    }

    /**
     * Both the show flag and deleteAllowed must be true.
     */
    boolean isShowDelete() {
        return showDelete && deleteAllowed;
    }

    boolean isShowEdit() {
        return showEdit && editAllowed;
    }

    /**
     * Count has no permission flag, so only showCount matters.
     */
    boolean isShowCount() {
        return showCount;
    }

    boolean isTouchAllowed() {
        return isActionAllowed(touchAction);
    }

    boolean isLeftSwipeAllowed() {
        return isActionAllowed(swipeLeftAction);
    }

    boolean isRightSwipeAllowed() {
        return isActionAllowed(swipeRightAction);
    }

    int getNameEditHintResId() {
        return nameEditHintResId;
    }

    ItemAction getSwipeRightAction() {
        return swipeRightAction;
    }

    ItemAction getSwipeLeftAction() {
        return swipeLeftAction;
    }

    ItemAction getTouchAction() {
        return touchAction;
    }

    /**
     * Only DELETE, BOUGHT and EDIT can be enabled, each by its own permission; NOTHING and any
     * other action fall to default and are refused.
     */
    private boolean isActionAllowed(ItemAction action) {
        switch (action) {
            case DELETE:
                return deleteAllowed;
            case BOUGHT:
                return boughtAllowed;
            case EDIT:
                return editAllowed;
            default:
                return false;
        }
    }
}

/*
 * Holds a partial set of display and permission options for a list item, where a null field means
 * no value was given. Options arrive as a Bundle through update(Bundle), which parses them into a
 * temporary instance and merges it in. toBundle writes only the set fields back, with actions
 * stored as enum names. The merge in update(ItemUIOptionsUpdate) is the step both incoming paths
 * share: non-null fields of the argument overwrite this instance's, null ones leave them
 * untouched, so a merge can never reset a field to null.
 */
package com.pellebex.list.android.listfragment;

import android.os.Bundle;

import com.pellebex.list.android.ItemAction;

public class ItemUIOptionsUpdate {

    /**
     * The same keys are used for reading in update(Bundle) and writing in toBundle, so a Bundle
     * from toBundle reads back into the same non-null values.
     */
    private static final String ATTRIBUTE_NAME_SHOW_DELETE = "showDelete";
    private static final String ATTRIBUTE_NAME_SHOW_EDIT = "showEdit";
    private static final String ATTRIBUTE_NAME_SHOW_COUNT = "showCount";
    private static final String ATTRIBUTE_NAME_DELETE_ALLOWED = "deleteAllowed";
    private static final String ATTRIBUTE_NAME_EDIT_ALLOWED = "editAllowed";
    private static final String ATTRIBUTE_NAME_BOUGHT_ALLOWED = "boughtAllowed";
    private static final String ATTRIBUTE_NAME_NAME_EDIT_HINT_RES_ID = "nameEditHintResId";
    private static final String ATTRIBUTE_NAME_SWIPE_RIGHT_ACTION = "swipeRightAction";
    private static final String ATTRIBUTE_NAME_SWIPE_LEFT_ACTION = "swipeLeftAction";
    private static final String ATTRIBUTE_NAME_TOUCH_ACTION = "touchAction";

    /**
     * Boxed types are used so that null can stand for "not set", which both the merge and toBundle
     * rely on to skip fields.
     */
    private Boolean showDelete;
    private Boolean showEdit;
    private Boolean showCount;
    private Boolean deleteAllowed;
    private Boolean editAllowed;
    private Boolean boughtAllowed;
    private Integer nameEditHintResId;
    private ItemAction swipeRightAction;
    private ItemAction swipeLeftAction;
    private ItemAction touchAction;

    /**
     * Bundle.get returns null for a missing key, so absent options become null fields in the
     * temporary instance. A cast throws ClassCastException if a key holds a value of another type.
     * Parsing into a separate instance and then merging keeps absent keys from wiping current
     * values, since the setters would assign null directly.
     */
    void update(Bundle options) {
        ItemUIOptionsUpdate update = new ItemUIOptionsUpdate();

        update.setShowDelete((Boolean) options.get(ATTRIBUTE_NAME_SHOW_DELETE));
        update.setShowEdit((Boolean) options.get(ATTRIBUTE_NAME_SHOW_EDIT));
        update.setShowCount((Boolean) options.get(ATTRIBUTE_NAME_SHOW_COUNT));

        update.setDeleteAllowed((Boolean) options.get(ATTRIBUTE_NAME_DELETE_ALLOWED));
        update.setEditAllowed((Boolean) options.get(ATTRIBUTE_NAME_EDIT_ALLOWED));
        update.setBoughtAllowed((Boolean) options.get(ATTRIBUTE_NAME_BOUGHT_ALLOWED));

        update.setNameEditHintResId((Integer) options.get(ATTRIBUTE_NAME_NAME_EDIT_HINT_RES_ID));

        // Actions travel as enum name strings. The null check is needed because valueOf throws on
        // null, and an unknown name makes valueOf throw IllegalArgumentException.
        String swipeRightAction = options.getString(ATTRIBUTE_NAME_SWIPE_RIGHT_ACTION);
        if (swipeRightAction != null) {
            update.setSwipeRightAction(ItemAction.valueOf(swipeRightAction));
        }
        String swipeLeftAction = options.getString(ATTRIBUTE_NAME_SWIPE_LEFT_ACTION);
        if (swipeLeftAction != null) {
            update.setSwipeLeftAction(ItemAction.valueOf(swipeLeftAction));
        }
        String touchAction = options.getString(ATTRIBUTE_NAME_TOUCH_ACTION);
        if (touchAction != null) {
            update.setTouchAction(ItemAction.valueOf(touchAction));
        }

        // Merges the parsed values, so only keys present in the Bundle change this instance.
        update(update);
    }

    /**
     * Writes only the non-null fields, so a fresh instance yields an empty Bundle. For example,
     * with showEdit false and everything else null, the result holds the single key "showEdit"
     * mapped to false.
     */
    Bundle toBundle() {
        Bundle result = new Bundle();
        if (getShowDelete() != null) {
            result.putBoolean(ATTRIBUTE_NAME_SHOW_DELETE, getShowDelete());
        }
        if (getShowEdit() != null) {
            result.putBoolean(ATTRIBUTE_NAME_SHOW_EDIT, getShowEdit());
        }
        if (getShowCount() != null) {
            result.putBoolean(ATTRIBUTE_NAME_SHOW_COUNT, getShowCount());
        }
        if (getDeleteAllowed() != null) {
            result.putBoolean(ATTRIBUTE_NAME_DELETE_ALLOWED, getDeleteAllowed());
        }
        if (getEditAllowed() != null) {
            result.putBoolean(ATTRIBUTE_NAME_EDIT_ALLOWED, getEditAllowed());
        }
        if (getBoughtAllowed() != null) {
            result.putBoolean(ATTRIBUTE_NAME_BOUGHT_ALLOWED, getBoughtAllowed());
        }
        if (getNameEditHintResId() != null) {
            result.putInt(ATTRIBUTE_NAME_NAME_EDIT_HINT_RES_ID, getNameEditHintResId());
        }
        if (getSwipeRightAction() != null) {
            // name() is the exact inverse of the valueOf call in update(Bundle), which keeps the
            // round trip lossless.
            result.putString(ATTRIBUTE_NAME_SWIPE_RIGHT_ACTION, getSwipeRightAction().name());
        }
        if (getSwipeLeftAction() != null) {
            result.putString(ATTRIBUTE_NAME_SWIPE_LEFT_ACTION, getSwipeLeftAction().name());
        }
        if (getTouchAction() != null) {
            result.putString(ATTRIBUTE_NAME_TOUCH_ACTION, getTouchAction().name());
        }
        return result;
    }

    /**
     * Copies each non-null field of the argument over this one and leaves the rest alone. For
     * example, if this has showDelete true and the argument has showDelete null and showEdit
     * false, showDelete stays true and showEdit becomes false.
     */
    void update(ItemUIOptionsUpdate update) {
        if (update.showDelete != null) {
            showDelete = update.showDelete;
        }
        if (update.showEdit != null) {
            showEdit = update.showEdit;
        }
        if (update.showCount != null) {
            showCount = update.showCount;
        }
        if (update.deleteAllowed != null) {
            deleteAllowed = update.deleteAllowed;
        }
        if (update.editAllowed != null) {
            editAllowed = update.editAllowed;
        }
        if (update.boughtAllowed != null) {
            boughtAllowed = update.boughtAllowed;
        }
        if (update.nameEditHintResId != null) {
            nameEditHintResId = update.nameEditHintResId;
        }
        if (update.swipeRightAction != null) {
            swipeRightAction = update.swipeRightAction;
        }
        if (update.swipeLeftAction != null) {
            swipeLeftAction = update.swipeLeftAction;
        }
        if (update.touchAction != null) {
            touchAction = update.touchAction;
        }
    }

    /**
     * Getters return null when a field was never set, so a caller that unboxes the result must
     * check for null first.
     */
    public Boolean getShowDelete() {
        return showDelete;
    }

    /**
     * Setters assign the value as given, including null, which unlike the merge does clear a
     * field.
     */
    public void setShowDelete(Boolean showDelete) {
        this.showDelete = showDelete;
    }

    public Boolean getShowEdit() {
        return showEdit;
    }

    public void setShowEdit(Boolean showEdit) {
        this.showEdit = showEdit;
    }

    public Boolean getShowCount() {
        return showCount;
    }

    public void setShowCount(Boolean showCount) {
        this.showCount = showCount;
    }

    public Boolean getDeleteAllowed() {
        return deleteAllowed;
    }

    public void setDeleteAllowed(Boolean deleteAllowed) {
        this.deleteAllowed = deleteAllowed;
    }

    public Boolean getEditAllowed() {
        return editAllowed;
    }

    public void setEditAllowed(Boolean editAllowed) {
        this.editAllowed = editAllowed;
    }

    public Boolean getBoughtAllowed() {
        return boughtAllowed;
    }

    public void setBoughtAllowed(Boolean boughtAllowed) {
        this.boughtAllowed = boughtAllowed;
    }

    /**
     * Holds an integer resource id, written with putInt in toBundle and read back with an Integer
     * cast in update(Bundle).
     */
    public Integer getNameEditHintResId() {
        return nameEditHintResId;
    }

    public void setNameEditHintResId(Integer nameEditHintResId) {
        this.nameEditHintResId = nameEditHintResId;
    }

    public ItemAction getSwipeRightAction() {
        return swipeRightAction;
    }

    public void setSwipeRightAction(ItemAction swipeRightAction) {
        this.swipeRightAction = swipeRightAction;
    }

    public ItemAction getSwipeLeftAction() {
        return swipeLeftAction;
    }

    public void setSwipeLeftAction(ItemAction swipeLeftAction) {
        this.swipeLeftAction = swipeLeftAction;
    }

    public ItemAction getTouchAction() {
        return touchAction;
    }

    /**
     * The touch action set here is written by toBundle under "touchAction" as its enum name.
     */
    public void setTouchAction(ItemAction touchAction) {
        this.touchAction = touchAction;
    }
}

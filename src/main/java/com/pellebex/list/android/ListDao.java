/*
 * Reads and writes app state through two SharedPreferences stores: a private file for the list id,
 * app instance id, previous version and pending tab, and the default preferences behind the
 * settings screen. Each settings getter falls back to a fixed default when its key is missing.
 * Enum settings also fall back when the stored name matches no constant. The list and instance ids
 * are created on first read and persisted.
 */
package com.pellebex.list.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class ListDao {

    /**
     * Fallbacks when a swipe or touch preference is missing or holds an unknown name.
     */
    static final ItemAction DEFAULT_SWIPE_RIGHT_ACTION = ItemAction.DELETE;
    static final ItemAction DEFAULT_SWIPE_LEFT_ACTION = ItemAction.EDIT;
    static final ItemAction DEFAULT_TOUCH_ACTION = ItemAction.BOUGHT;

    public static final OrderType DEFAULT_ORDER_TYPE = OrderType.MANUAL;

    private static final String LIST_ID = "listId";
    private static final String APP_INSTANCE_ID = "appInstanceId";
    private static final String PREVIOUS_VERSION = "previousVersion";
    private static final String LIST = "list";
    private static final String TAB_TO_OPEN = "tabToOpen";

    /**
     * Keys in the default preferences store read by the settings getters below.
     */
    static final String ADD_MANY_PREF_NAME = "addMany2";
    static final String ORDER_TYPE_PREF_NAME = "orderType";
    static final String BOUGHT_ITEMS_GO_TO_BOTTOM_PREF_NAME = "boughtItemsGoToBottom";
    static final String THEME_NAME_PREF_NAME = "themeName";
    static final String SHOW_DELETE_PREF_NAME = "showDelete";
    static final String SHOW_EDIT_PREF_NAME = "showEdit";
    static final String SWIPE_RIGHT_ACTION_PREF_NAME = "swipeRightAction";
    static final String SWIPE_LEFT_ACTION_PREF_NAME = "swipeLeftAction";
    static final String TOUCH_ACTION_PREF_NAME = "touchAction";
    static final String FONT_SIZE_PREF_NAME = "fontSize";
    static final String CONFIRM_LIST_DELETION_PREF_NAME = "confirmListDeletion";


    private final Activity activity;

    public ListDao(Activity activity) {
        this.activity = activity;

        // Each construction deletes the LIST entry from the private store.
        getPrefs().edit()
                .remove(LIST)
                .apply();
    }

    String getListId() {
        return savedOrNewUuid(LIST_ID);
    }

    void setListId(String uuid) {
        getPrefs().edit()
                .putString(LIST_ID, uuid)
                .apply();
    }

    private SharedPreferences getPrefs() {
        // Private store holding ids and navigation state, kept apart from the settings.
        return activity.getSharedPreferences("Name", Context.MODE_PRIVATE);
    }

    private SharedPreferences getPrefsForSetting() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    String getAppInstanceId() {
        return savedOrNewUuid(APP_INSTANCE_ID);
    }

    public boolean addMany() {
        // Stored as a string; Boolean.parseBoolean returns true only for "true" ignoring case, so
        // any other text reads as false.
        return Boolean.parseBoolean(getPrefsForSetting().getString(ADD_MANY_PREF_NAME, "true"));
    }

    public OrderType orderType() {
        // An unknown stored name yields MANUAL.
        return OrderType.valueOfOrDefault(
                getPrefsForSetting().getString(ORDER_TYPE_PREF_NAME, DEFAULT_ORDER_TYPE.name()),
                DEFAULT_ORDER_TYPE);
    }

    public boolean boughtItemsGoToBottom() {
        return getPrefsForSetting().getBoolean(BOUGHT_ITEMS_GO_TO_BOTTOM_PREF_NAME, true);
    }

    public boolean showDelete() {
        return getPrefsForSetting().getBoolean(SHOW_DELETE_PREF_NAME, true);
    }

    public boolean showEdit() {
        return getPrefsForSetting().getBoolean(SHOW_EDIT_PREF_NAME, true);
    }

    public ItemAction getSwipeRightAction() {
        return ItemAction.valueOfOrDefault(
                getPrefsForSetting().getString(SWIPE_RIGHT_ACTION_PREF_NAME, DEFAULT_SWIPE_RIGHT_ACTION.name()),
                DEFAULT_SWIPE_RIGHT_ACTION);
    }

    public ItemAction getSwipeLeftAction() {
        return ItemAction.valueOfOrDefault(
                getPrefsForSetting().getString(SWIPE_LEFT_ACTION_PREF_NAME, DEFAULT_SWIPE_LEFT_ACTION.name()),
                DEFAULT_SWIPE_LEFT_ACTION);
    }

    public ItemAction getTouchAction() {
        return ItemAction.valueOfOrDefault(
                getPrefsForSetting().getString(TOUCH_ACTION_PREF_NAME, DEFAULT_TOUCH_ACTION.name()),
                DEFAULT_TOUCH_ACTION);
    }

    /**
     * The first read creates a random UUID and stores it, so later calls return the same id; apply
     * updates the in-memory value at once.
     */
    private String savedOrNewUuid(String prefName) {
        String fromPref = getPrefs().getString(prefName, null);
        if (fromPref != null) {
            return fromPref;
        } else {
            String result = UUID.randomUUID().toString();
            getPrefs().edit()
                    .putString(prefName, result)
                    .apply();
            return result;
        }
    }

    int getPreviousVersion() {
        // 0 when never set.
        return getPrefs().getInt(PREVIOUS_VERSION, 0);
    }

    void setPreviousVersion(int version) {
        getPrefs().edit().putInt(PREVIOUS_VERSION, version).apply();
    }

    void setTabToOpen(String listKey) {
        getPrefs().edit().putString(TAB_TO_OPEN, listKey).apply();
    }

    String getTabToOpen() {
        // null when no tab is pending.
        return getPrefs().getString(TAB_TO_OPEN, null);
    }

    public void setConfirmListDeletion(boolean confirm) {
        getPrefsForSetting().edit().putBoolean(CONFIRM_LIST_DELETION_PREF_NAME, confirm).apply();
    }

    public boolean isConfirmListDeletion() {
        // Defaults to true, so list deletion is confirmed until the setting is turned off.
        return getPrefsForSetting().getBoolean(CONFIRM_LIST_DELETION_PREF_NAME, true);
    }
}

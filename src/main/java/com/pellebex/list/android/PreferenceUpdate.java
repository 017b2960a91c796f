/*
 * Carries a batch of preference changes: item display options plus two boxed flags. Each field is
 * nullable and starts as null until its setter is called.
 */
package com.pellebex.list.android;

import com.pellebex.list.android.listfragment.ItemUIOptionsUpdate;

public class PreferenceUpdate {
    private ItemUIOptionsUpdate update;
    private Boolean addMany;
    private Boolean confirmListDeletion;


    public Boolean getAddMany() {
        return addMany;
    }

    public void setAddMany(Boolean addMany) {
        this.addMany = addMany;
    }

    public Boolean getConfirmListDeletion() {
        return confirmListDeletion;
    }

    public void setConfirmListDeletion(Boolean confirmListDeletion) {
        this.confirmListDeletion = confirmListDeletion;
    }

    public ItemUIOptionsUpdate getUpdate() {
        return update;
    }

    public void setUpdate(ItemUIOptionsUpdate update) {
        this.update = update;
    }
}

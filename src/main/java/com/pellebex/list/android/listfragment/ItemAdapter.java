/*
 * Binds keyed items to swipeable, draggable rows and lets one row at a time switch into inline
 * editing of its name and amount. Each row's display options (button visibility, swipe and tap
 * actions, edit hint) come from an adapter-wide default merged with per-key overrides. They are
 * pushed onto the ViewHolder on bind or when options change. Lookups from key to holder and from
 * row view to holder let swipe, click and keyboard callbacks find their item, and an observer
 * prunes both maps after a full data-set change. Removals, actions and saved edits go to the
 * ItemListener.
 */
package com.pellebex.list.android.listfragment;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellebex.list.android.ItemAction;
import com.pellebex.list.android.R;
import com.pellebex.list.android.Util;
import com.pellebex.list.model.Item;
import com.pellebex.list.model.State;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;
import com.woxthebox.draglistview.swipe.SwipeReset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ItemAdapter extends DragItemAdapter<Map.Entry<String, Item>, ItemAdapter.ViewHolder> {
    /**
     * Holder most recently bound for each item key; entries whose key left the list are removed by
     * the data observer.
     */
    private final Map<String, ViewHolder> viewHolders = new HashMap<>();
    /**
     * Reverse lookup from row view to holder, needed by swipe and editor callbacks that only
     * receive a view.
     */
    private final Map<ListSwipeItem, ViewHolder> swipeItems = new HashMap<>();
    /**
     * Per-key overrides; they take effect at the next bind or options pass, layered over the
     * defaults.
     */
    private final Map<String, ItemUIOptionsUpdate> perItemOptionsUpdates = new HashMap<>();
    /**
     * Accumulated adapter-wide options: each updateOptions call merges in its non-null fields, and
     * every bind starts from these.
     */
    private final ItemUIOptionsUpdate defaultOptionsUpdates = new ItemUIOptionsUpdate();
    private final int layoutId;
    private final int grabHandleId;
    private final ItemListener itemListener;
    /**
     * The Done key saves the row that contains the edited field by walking up from the EditText to
     * the enclosing ListSwipeItem; other actions return false so default handling still runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveItem(getParentOrSelf(v, ListSwipeItem.class));
                handled = true;
            }
            return handled;
        }
    };
    /**
     * After a swipe completes, the action configured for that direction is reported. The row is
     * swung back closed unless that action is DELETE. Rows with no registered holder are ignored.
     */
    private final ListSwipeHelper.OnSwipeListener swipeListener = new ListSwipeHelper.OnSwipeListenerAdapter() {
        @Override
        public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipeDirection) {
            String itemKey = getItemKeyFromView(item);
            if (itemKey != null) {
                ViewHolder holder = viewHolders.get(itemKey);
                if (holder != null) {
                    if (swipeDirection == ListSwipeItem.SwipeDirection.RIGHT) {
                        itemListener.onAction(itemKey, holder.options.getSwipeRightAction());
                        if (holder.options.getSwipeRightAction() != ItemAction.DELETE)  {
                            SwipeReset.resetSwipe(item);
                        }
                    } else if (swipeDirection == ListSwipeItem.SwipeDirection.LEFT) {
                        itemListener.onAction(itemKey, holder.options.getSwipeLeftAction());
                        if (holder.options.getSwipeLeftAction() != ItemAction.DELETE)  {
                            SwipeReset.resetSwipe(item);
                        }
                    }
                }
            }
        }
    };
    /**
     * Null until setListView; while null, option updates are parked in update instead of applied
     * to visible rows.
     */
    private DragListView listView;
    /**
     * Row currently in edit mode, or null; only one at a time, because startEditItem saves any
     * previous row first.
     */
    private ListSwipeItem editingItem;
    /**
     * Latest update received before listView existed; applied and cleared in setListView.
     */
    private ItemUIOptionsUpdate update;

    ItemAdapter(ItemListener itemListener, List<Map.Entry<String, Item>> itemList, int layoutId, int grabHandleId) {
        this.itemListener = itemListener;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        setItemList(itemList);

        // Runs on full data-set changes. It ends editing if the edited row's key is gone, then
        // drops holders for missing keys from both lookup maps.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (editingItem != null) {
                    String itemKeyFromView = getItemKeyFromView(editingItem);
                    if (!itemExists(itemKeyFromView)) {
                        cancelEditing();
                    }
                }
                // Keys are gathered into a List, so each contains check is linear in the item
                // count.
                List<String> keys = new ArrayList<>(mItemList.size());
                for (Map.Entry<String, Item> entry : mItemList) {
                    keys.add(entry.getKey());
                }
                List<ViewHolder> removed = new ArrayList<>(viewHolders.size());
                // Removal goes through the iterator so the map can be pruned while being walked.
                for (Iterator<Map.Entry<String, ViewHolder>> iterator = viewHolders.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, ViewHolder> viewHolderEntry = iterator.next();
                    if (!keys.contains(viewHolderEntry.getKey())) {
                        removed.add(viewHolderEntry.getValue());
                        iterator.remove();
                    }
                }
                // swipeItems is keyed by row view, so the removed holders' views are used as keys.
                for (ViewHolder viewHolder : removed) {
                    swipeItems.remove(viewHolder.listSwipeItem);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycled views are reused for other items, so any swiped-open state or edit must not
        // carry over.
        if (holder.listSwipeItem != null) {
            // Without this reset, a row left swiped open would appear open when reused for another
            // item.
            SwipeReset.resetSwipe(holder.listSwipeItem);
        }
        if (holder.listSwipeItem == editingItem) {
            cancelEditing();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a ListSwipeItem, or this cast throws ClassCastException.
        final ListSwipeItem listSwipeItem = (ListSwipeItem) LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(listSwipeItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final Map.Entry<String, Item> entry = mItemList.get(position);
        final String itemKey = entry.getKey();

        // Bought items get strikethrough and 40% opacity. The else branch clears both because
        // holders are reused and would otherwise keep the previous item's styling.
        if (entry.getValue().getState() == State.BOUGHT) {
            holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.countView.setPaintFlags(holder.countView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.nameView.setAlpha(0.4f);
            holder.countView.setAlpha(0.4f);
        } else {
            holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.countView.setPaintFlags(holder.countView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.nameView.setAlpha(1f);
            holder.countView.setAlpha(1f);
        }

        setViewsFromItem(holder.countView, holder.nameView, entry.getValue());
        // entry must be set before updateItemOptions, which reads its key to find per-item
        // overrides.
        holder.entry = entry;
        updateItemOptions(holder, defaultOptionsUpdates);
        viewHolders.put(itemKey, holder);
        swipeItems.put(holder.listSwipeItem, holder);

        // Listeners are replaced on every bind so a reused row acts on the key it now shows, not
        // the one it showed before.
        Util.setOnClick(holder.itemView, R.id.edit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditItem(itemKey);
            }
        });

        Util.setOnClick(holder.itemView, R.id.save, new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItemOnClick(itemKey);
            }
        });

        Util.setOnClick(holder.itemView, R.id.remove, new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.removeItemOnClick(itemKey);
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // The stable id is derived from the key's hashCode, so two distinct keys with equal hashes
        // would share an id.
        return mItemList.get(position).getKey().hashCode();
    }

    /**
     * The full update is merged into the defaults for rows bound later. Visible rows receive only
     * this update layered with their own overrides, so fields it leaves null stay as they are on
     * screen.
     */
    void updateOptions(ItemUIOptionsUpdate update) {
        defaultOptionsUpdates.update(update);
        if (listView != null) {
            updateItemsOptions(update);
        } else {
            this.update = update;
        }
    }

    /**
     * Only attached children are visited; off-screen rows pick up the merged defaults in
     * onBindViewHolder.
     */
    private void updateItemsOptions(ItemUIOptionsUpdate update) {
        RecyclerView rv = listView.getRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            updateItemOptions((ViewHolder) rv.getChildViewHolder(rv.getChildAt(i)), update);
        }
    }

    void setItemUIOptions(String itemKey, ItemUIOptionsUpdate options) {
        perItemOptionsUpdates.put(itemKey, options);
    }

    /**
     * Parent fields go in first, then the item's override, so the item's non-null fields win. For
     * example, parent showEdit=true with override showEdit=false leaves showEdit false.
     */
    private void updateItemOptions(ViewHolder holder, ItemUIOptionsUpdate parentUpdate) {
        ItemUIOptionsUpdate merged = new ItemUIOptionsUpdate();
        merged.update(parentUpdate);
        String itemKey = holder.entry.getKey();
        ItemUIOptionsUpdate optionsUpdate = perItemOptionsUpdates.get(itemKey);
        if (optionsUpdate != null) {
            merged.update(optionsUpdate);
        }
        holder.updateOptions(merged);
    }

    /**
     * The swipe listener is installed here, so swipe actions only fire once this has been called.
     */
    void setListView(DragListView listView) {
        this.listView = listView;
        this.listView.setSwipeListener(swipeListener);
        if (update != null) {
            updateItemsOptions(update);
            update = null;
        }
    }

    /**
     * Whole amounts drop the fraction and 1 or null shows nothing. For example, null or 1.0 gives
     * "", 3.0 gives "3x", and 2.5 gives "2.5x" because (long) 2.5 is 2, which differs from 2.5.
     */
    private String getFormattedAmount(Item item) {
        if (item.getAmount() == null || item.getAmount() == 1) {
            return "";
        } else {
            if (item.getAmount() == (long)item.getAmount().doubleValue()) {
                return (long) item.getAmount().doubleValue() + "x";
            } else {
                return item.getAmount() + "x";
            }
        }
    }

    /**
     * Returns null when the view is not registered to any holder.
     */
    private String getItemKeyFromView(ListSwipeItem listSwipeItem) {
        ViewHolder holder = swipeItems.get(listSwipeItem);
        String itemKey = null;
        if (holder != null) {
            itemKey = holder.entry.getKey();
        }
        return itemKey;
    }

    private Item getItemFromView(ListSwipeItem listSwipeItem) {
        ViewHolder holder = swipeItems.get(listSwipeItem);
        Item item = null;
        if (holder != null) {
            item = holder.entry.getValue();
        }
        return item;
    }

    // Returns the view itself or its nearest ancestor of the given type, or null if there is none.
    @SuppressWarnings("unchecked")
    private static <T extends ViewParent> T getParentOrSelf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            // The unchecked cast holds because getParent only returns a parent that passed
            // type.isInstance, or null.
            return (T) getParent(parent, type);
        }
        return null;
    }

    /**
     * Recurses up the view tree until a match or the root.
     */
    private static ViewParent getParent(ViewParent parent, Class<? extends ViewParent> type) {
        if (type.isInstance(parent)) {
            return parent;
        }
        ViewParent grandParent = parent.getParent();
        if (grandParent != null) {
            return getParent(grandParent, type);
        }
        return null;
    }

    /**
     * Does nothing when no holder is bound for the key.
     */
    void startEditItem(String itemKey) {
        ListSwipeItem listSwipeItem = getListSwipeItem(itemKey);
        if (listSwipeItem != null) {
            startEditItem(listSwipeItem);
        }
    }

    private void saveItemOnClick(String itemKey) {
        saveItem(getListSwipeItem(itemKey));
    }

    /**
     * A new Item is built from the edit fields. It reaches the listener only when the row maps to
     * a key. The text views are updated right away rather than waiting for a data change.
     * editingItem is cleared even when the row is null.
     */
    private void saveItem(ListSwipeItem listSwipeItem) {
        if (listSwipeItem != null) {
            TextView nameView = listSwipeItem.findViewById(R.id.name);
            TextView countView = listSwipeItem.findViewById(R.id.count);
            EditText nameEditView = listSwipeItem.findViewById(R.id.nameEdit);
            EditText countEditView = listSwipeItem.findViewById(R.id.countEdit);
            Item item = ListFragment.itemFromViews(countEditView, nameEditView);
            String itemKey = getItemKeyFromView(listSwipeItem);
            ItemUIOptions options = null;
            if (itemKey != null) {
                options = viewHolders.get(itemKey).options;
                itemListener.addOrUpdateItem(itemKey, item);
            }

            setViewsFromItem(countView, nameView, item);

            // The edit button returns only if showing it is both requested and allowed.
            if (options != null && options.isShowEdit()) {
                listSwipeItem.findViewById(R.id.edit).setVisibility(View.VISIBLE);
            }
            listSwipeItem.findViewById(R.id.save).setVisibility(View.GONE);

            // Count fields are swapped back only when count is shown, mirroring prepareForEdit,
            // which swaps them only in that case.
            if (options != null && options.isShowCount()) {
                cleanupAfterSave(countView, countEditView);
            }
            cleanupAfterSave(nameView, nameEditView);
        }
        editingItem = null;
    }

    /**
     * A pending add is cancelled and any row already in edit is saved, so switching rows commits
     * the earlier edit. If the target row has no holder, that save still happens but no new edit
     * starts.
     */
    private void startEditItem(ListSwipeItem listSwipeItem) {
        itemListener.cancelAdding();
        if (editingItem != null) {
            saveItem(editingItem);
        }

        Item item = getItemFromView(listSwipeItem);
        if (item != null) {
            TextView nameView = listSwipeItem.findViewById(R.id.name);
            TextView countView = listSwipeItem.findViewById(R.id.count);
            EditText nameEditView = listSwipeItem.findViewById(R.id.nameEdit);
            EditText countEditView = listSwipeItem.findViewById(R.id.countEdit);
            listSwipeItem.findViewById(R.id.edit).setVisibility(View.GONE);
            listSwipeItem.findViewById(R.id.save).setVisibility(View.VISIBLE);
            prepareForEdit(nameView, nameEditView);
            ViewHolder viewHolder = swipeItems.get(listSwipeItem);
            if (viewHolder.options.isShowCount()) {
                prepareForEdit(countView, countEditView);
            }
            nameEditView.setText(item.getName());
            // fmt shows whole amounts without ".0" and a null amount as "0".
            countEditView.setText(fmt(item.getAmount()));

            // Puts the cursor after the existing name so typing appends.
            nameEditView.setSelection(nameEditView.getText().length());
            Util.showKeyboard(nameEditView);
            editingItem = listSwipeItem;
        }
    }

    /**
     * Restores the same views as saveItem but reads nothing and notifies no one. Typed text stays
     * in the hidden fields until the next edit overwrites it.
     */
    void cancelEditing() {
        if (editingItem != null) {
            TextView nameView = editingItem.findViewById(R.id.name);
            TextView countView = editingItem.findViewById(R.id.count);
            EditText nameEditView = editingItem.findViewById(R.id.nameEdit);
            EditText countEditView = editingItem.findViewById(R.id.countEdit);

            ItemUIOptions options = swipeItems.get(editingItem).options;
            if (options.isShowEdit()) {
                editingItem.findViewById(R.id.edit).setVisibility(View.VISIBLE);
            }
            editingItem.findViewById(R.id.save).setVisibility(View.GONE);
            if (options.isShowCount()) {
                cleanupAfterSave(countView, countEditView);
            }
            cleanupAfterSave(nameView, nameEditView);
            editingItem = null;
        }
    }

    private void prepareForEdit(TextView textView, EditText editText) {
        textView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    private void cleanupAfterSave(TextView textView, EditText editText) {
        // The keyboard is hidden only if this field holds focus, so cleaning the other field does
        // not close it.
        if (editText.hasFocus()) {
            Util.hideKeyboard(editText);
        }
        textView.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
    }

    private void setViewsFromItem(TextView countView, TextView nameView, Item item) {
        countView.setText(getFormattedAmount(item));
        nameView.setText(item.getName());
    }

    /**
     * null gives "0", 4.0 gives "4", and 0.75 gives "0.75"; the check compares the value with its
     * truncated long.
     */
    private static String fmt(Double d)
    {
        if (d == null) {
            d = 0.0;
        }
        if (d == d.longValue())
            return String.format("%d",d.longValue());
        return String.format("%s",d);
    }

    /**
     * Linear scan of the current list; a null key never matches.
     */
    private boolean itemExists(String itemKey) {
        if (itemKey == null) {
            return false;
        }
        for (Map.Entry<String, Item> entry : mItemList) {
            if (itemKey.equals(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    boolean isEditing() {
        return editingItem != null;
    }

    /**
     * Returns null for a key that was never bound or has been pruned.
     */
    ListSwipeItem getListSwipeItem(String itemKey) {
        ViewHolder viewHolder = viewHolders.get(itemKey);
        return viewHolder != null ? viewHolder.listSwipeItem : null;
    }

    /**
     * Caches the row's child views. Its options object lives as long as the holder and only
     * changes through updateOptions, so values persist across rebinds.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        private final ListSwipeItem listSwipeItem;
        private final TextView nameView;
        private final EditText nameEdit;
        private final TextView countView;
        private final TextView namePadding;
        private final ImageButton editButton;
        private final ImageButton deleteButton;
        private Map.Entry<String, Item> entry;
        private final ItemUIOptions options = new ItemUIOptions();

        private ViewHolder(final ListSwipeItem listSwipeItem) {
            // grabHandleId names the drag-handle view inside the row.
            super(listSwipeItem, grabHandleId, true);
            this.listSwipeItem = listSwipeItem;
            nameView = listSwipeItem.findViewById(R.id.name);
            nameEdit = listSwipeItem.findViewById(R.id.nameEdit);
            countView = listSwipeItem.findViewById(R.id.count);
            namePadding = listSwipeItem.findViewById(R.id.namePadding);
            editButton = listSwipeItem.findViewById(R.id.edit);
            deleteButton = listSwipeItem.findViewById(R.id.remove);
        }

        /**
         * Updates accumulate into options. Views are refreshed only for fields present in this
         * update, so a partial update leaves other views alone. Swipe directions are recomputed
         * every time.
         */
        private void updateOptions(ItemUIOptionsUpdate updates) {
            options.update(updates);
            updateAllowedSwipeDirections();
            // A zero resource id is treated as no hint and leaves the current one.
            if (updates.getNameEditHintResId() != null && updates.getNameEditHintResId() != 0) {
                nameEdit.setHint(options.getNameEditHintResId());
            }
            if (updates.getShowCount() != null) {
                countView.setVisibility(options.isShowCount() ? View.VISIBLE : View.GONE);
                // namePadding takes the count's place when the count is hidden.
                namePadding.setVisibility(options.isShowCount() ? View.GONE : View.VISIBLE);
            }
            if (updates.getShowEdit() != null || updates.getEditAllowed() != null) {
                // itemView is the ListSwipeItem, so the row in edit mode keeps its edit button
                // hidden while Save is shown.
                editButton.setVisibility(options.isShowEdit() && itemView != editingItem ? View.VISIBLE : View.GONE);
            }
            if (updates.getShowDelete() != null || updates.getDeleteAllowed() != null) {
                deleteButton.setVisibility(options.isShowDelete() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onItemClicked(View view) {
            // A tap reports the touch action only if that action's permission is set.
            if (options.isTouchAllowed()) {
                itemListener.onAction(entry.getKey(), options.getTouchAction());
            }
        }

        /**
         * For example, left DELETE with deleteAllowed and right NOTHING gives LEFT; neither
         * allowed gives NONE.
         */
        private void updateAllowedSwipeDirections() {
            boolean left = options.isLeftSwipeAllowed();
            boolean right = options.isRightSwipeAllowed();
            ListSwipeItem.SwipeDirection swipeDirection;
            if (left) {
                swipeDirection = right ? ListSwipeItem.SwipeDirection.LEFT_AND_RIGHT : ListSwipeItem.SwipeDirection.LEFT;
            } else {
                swipeDirection = right ? ListSwipeItem.SwipeDirection.RIGHT : ListSwipeItem.SwipeDirection.NONE;
            }
            listSwipeItem.setSupportedSwipeDirection(swipeDirection);
        }
    }
}

/*
 * Shows one list's items in a draggable, swipeable view and sends the user's edits to a
 * ListClient. Changes reported by redrawListListener go into itemsMap. Each change rebuilds and
 * re-sorts itemsList, the list the adapter reads, then the adapter is notified on the UI thread.
 * Work that arrives while no activity is attached is queued and run in onResume. Each setting is
 * kept in a field and also copied into the arguments Bundle, so initFromArguments can restore it
 * when the fragment is re-created. Adds, drags and bought toggles send an Item to the client, with
 * OrderGetter computing any new order value.
 */
package com.pellebex.list.android.listfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellebex.list.android.AbstractListActivity;
import com.pellebex.list.android.Consumer;
import com.pellebex.list.android.FabInterface;
import com.pellebex.list.android.ItemAction;
import com.pellebex.list.android.ListDao;
import com.pellebex.list.android.OrderType;
import com.pellebex.list.android.R;
import com.pellebex.list.android.Util;
import com.pellebex.list.android.client.ListChangeListener;
import com.pellebex.list.android.client.ListClient;
import com.pellebex.list.model.BuyList;
import com.pellebex.list.model.Item;
import com.pellebex.list.model.State;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeItem;
import com.woxthebox.draglistview.swipe.SwipeReset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ListFragment extends Fragment {

    private static final String ATTRIBUTE_NAME_LIST_KEY = "listKey";
    private static final String ATTRIBUTE_NAME_ADD_MANY = "addMany";
    private static final String ATTRIBUTE_NAME_ORDER_TYPE = "orderType";
    private static final String ATTRIBUTE_NAME_BOUGHT_ITEMS_GO_TO_BOTTOM = "boughtItemsGoToBottom";
    private static final String ATTRIBUTE_NAME_CONFIRM_LIST_DELETION = "confirmListDeletion";

    public final static String DEFAULT_LIST_NAME = "default";
    private DragListView listView;
    /**
     * Latest item per key as reported by the client; the source from which itemsList is rebuilt.
     */
    private final Map<String, Item> itemsMap = new HashMap<>();
    /**
     * The same list object is handed to the adapter in the constructor, so it must be changed in
     * place and never reassigned.
     */
    private final List<Map.Entry<String, Item>> itemsList = new ArrayList<>();
    private ListClient client;
    private ItemAdapter itemAdapter;
    private EditText nameEdit;
    private EditText countEdit;
    private boolean addMany;
    private boolean isAdding;
    private OrderType orderType;
    private boolean boughtItemsGoToBottom;
    private boolean confirmListDeletion;
    /**
     * A per-fragment switch set by setDeleteConfirmation; the dialog is shown only when both this
     * and confirmListDeletion are true.
     */
    private boolean deleteConfirmation;
    private String listKey = DEFAULT_LIST_NAME;
    private View addItemLinearLayout;
    private boolean viewCreated;
    /**
     * Collects every options update so that onCreateView can apply the view-dependent parts once
     * the edit fields exist.
     */
    private final ItemUIOptionsUpdate defaultOptionsUpdates = new ItemUIOptionsUpdate();
    /**
     * Set when requestAddItem is called before the view exists; onCreateView then opens the add
     * row and clears it.
     */
    private boolean addItemRequested;
    private FabInterface fabInterface = new NoOpFabInterface();
    /**
     * Runnables posted while getActivity() was null; onResume hands them to the UI thread in
     * insertion order.
     */
    private final Queue<Runnable> runOnActivityAttach = new ConcurrentLinkedQueue<>();
    /**
     * Set by saveNewItem and cleared by the next onChildAdded runnable, which then scrolls to the
     * bottom and reports that item's key.
     */
    private boolean newItemWasAdded;
    private Consumer<String> onNewItemAddedListener;

    protected FirebaseAnalytics analytics;

    public ListFragment() {
        // The adapter is built here rather than in onCreateView so that updateOptions and
        // setItemUIOptions can reach it before any view exists.
        itemAdapter = new ItemAdapter(new MyItemListener(), itemsList, R.layout.list_item, R.id.swipe_item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first so that the listener below is registered under the restored
        // listKey, not the default one.
        initFromArguments();
        analytics = FirebaseAnalytics.getInstance(requireContext());
        if (client != null) {
            client.addListChangeListener(listKey, redrawListListener);
        }
        if (getActivity() instanceof AbstractListActivity) {
            AbstractListActivity listActivity = (AbstractListActivity) getActivity();
            fabInterface = listActivity.getFabInterface();
            // The activity later hands a client to clientConsumer, which moves the change listener
            // over to that client.
            listActivity.addClientListener(clientConsumer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) {
            // The listener is removed by list key, so it must be the same listKey that was used to
            // register it.
            client.removeListChangeListener(listKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final ListDao listDao = new ListDao(requireActivity());
        ItemUIOptionsUpdate optionsUpdate = new ItemUIOptionsUpdate();
        // Settings stored by ListDao override the values restored from arguments each time the
        // fragment resumes; setOrderType and setBoughtItemsGoToBottom each re-sort itemsList.
        setAddMany(listDao.addMany());
        setOrderType(listDao.orderType());
        setBoughtItemsGoToBottom(listDao.boughtItemsGoToBottom());
        setConfirmListDeletion(listDao.isConfirmListDeletion());
        optionsUpdate.setShowDelete(listDao.showDelete());
        optionsUpdate.setShowEdit(listDao.showEdit());
        optionsUpdate.setSwipeRightAction(listDao.getSwipeRightAction());
        optionsUpdate.setSwipeLeftAction(listDao.getSwipeLeftAction());
        optionsUpdate.setTouchAction(listDao.getTouchAction());
        updateOptions(optionsUpdate);
        // Drains work queued by runOrSchedule while there was no activity, now that
        // requireActivity() is available.
        while (runOnActivityAttach.size() > 0) {
            requireActivity().runOnUiThread(runOnActivityAttach.remove());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        listView = view.findViewById(R.id.listView);
        listView.setDragListListener(dragListener);
        listView.setDragListCallback(dragCallback);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list scrolls and drags vertically only; horizontal drags are turned off on the next
        // lines.
        listView.setAdapter(itemAdapter, false);
        listView.setCanDragHorizontally(false);
        itemAdapter.setListView(listView);

        addItemLinearLayout = view.findViewById(R.id.add_item_ll);
        nameEdit = addItemLinearLayout.findViewById(R.id.nameEdit);
        nameEdit.setOnEditorActionListener(onEditorActionListener);
        countEdit = addItemLinearLayout.findViewById(R.id.countEdit);
        // Must be set before updateOptions below, whose count-visibility and hint branches run
        // only when viewCreated is true.
        viewCreated = true;

        Util.setOnClick(addItemLinearLayout, R.id.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNewItem();
            }
        });
        // Replays every option gathered before the view existed, such as showCount or the name
        // hint, onto the new edit fields.
        updateOptions(defaultOptionsUpdates);
        if (addItemRequested) {
            addItemRequested = false;
            addItemOnClick();
        }
        return view;
    }

    private void initFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String listKey = args.getString(ATTRIBUTE_NAME_LIST_KEY);
            if (listKey != null) {
                this.listKey = listKey;
            }
            // Booleans are read with get() so that a missing key (null) leaves the field
            // unchanged, unlike getBoolean, which would return false.
            Object addMany = args.get(ATTRIBUTE_NAME_ADD_MANY);
            if (addMany != null) {
                this.addMany = (boolean) addMany;
            }
            String orderType = args.getString(ATTRIBUTE_NAME_ORDER_TYPE);
            if (orderType != null) {
                // An unrecognised stored name falls back to ListDao.DEFAULT_ORDER_TYPE.
                this.orderType = OrderType.valueOfOrDefault(orderType, ListDao.DEFAULT_ORDER_TYPE);
            }
            Object boughtItemsGoToBottom = args.get(ATTRIBUTE_NAME_BOUGHT_ITEMS_GO_TO_BOTTOM);
            if (boughtItemsGoToBottom != null) {
                this.boughtItemsGoToBottom = (boolean) boughtItemsGoToBottom;
            }
            Object confirmListDeletion = args.get(ATTRIBUTE_NAME_CONFIRM_LIST_DELETION);
            if (confirmListDeletion != null) {
                this.confirmListDeletion = (boolean) confirmListDeletion;
            }
            defaultOptionsUpdates.update(args);
        }
    }

    private final ListChangeListener redrawListListener = new ListChangeListener() {
        @Override
        public void onChildAdded(final String itemKey, Item item) {
            itemsMap.put(itemKey, item);
            onItemsMapUpdate();
            // This is queued after the notifyDataSetChanged runnable posted by onItemsMapUpdate,
            // so the scroll targets the updated rows. Any child added while newItemWasAdded is set
            // counts as the new item.
            runOrSchedule(new Runnable() {
                @Override
                public void run() {
                    if (newItemWasAdded) {
                        // scroll to bottom
                        listView.getRecyclerView().scrollToPosition(itemsMap.size() - 1);
                        if (onNewItemAddedListener != null) {
                            onNewItemAddedListener.consume(itemKey);
                        }
                        newItemWasAdded = false;
                    }
                }
            });
        }

        @Override
        public void onChildChanged(String itemKey, Item item) {
            itemsMap.put(itemKey, item);
            onItemsMapUpdate();
        }

        @Override
        public void onChildRemoved(String itemKey) {
            itemsMap.remove(itemKey);
            onItemsMapUpdate();
        }
    };

    private void onItemsMapUpdate() {
        // Rebuilds the whole list on every change and sorts it with the current
        // boughtItemsGoToBottom and orderType, so the row positions always follow those settings.
        itemsList.clear();
        itemsList.addAll(itemsMap.entrySet());
        Collections.sort(itemsList, BuyList.getComparator(boughtItemsGoToBottom, orderType));
        runOrSchedule(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void runOrSchedule(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            // The queue is a ConcurrentLinkedQueue, so this can be reached from a client callback
            // while onResume is draining it.
            runOnActivityAttach.add(runnable);
        }
    }

    public String getListKey() {
        return listKey;
    }

    public void requestAddItem() {
        // addItemOnClick needs addItemLinearLayout and nameEdit, which exist only after
        // onCreateView.
        if (viewCreated) {
            addItemOnClick();
        } else {
            addItemRequested = true;
        }
    }

    public void clear() {
        if (client != null) {
            // Any in-row edit is closed before all items of this list are deleted.
            cancelEditing();
            client.deleteAll(listKey);
        }
    }

    private final DragListView.DragListListener dragListener = new DragListView.DragListListenerAdapter() {
        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
            // A drop back at the start position changes nothing and sends nothing. The entry now
            // at toPosition gets the new order, and its neighbours in itemsList give the bounds.
            // Example: orders [1, 2, 3] with the last row dropped at 0 gives the row order [3, 1,
            // 2]. getOrderForMovedItem(0) then uses prev 0 and next 1 and returns 0.5.
            if (fromPosition != toPosition) {
                Map.Entry<String, Item> target = itemsList.get(toPosition);
                OrderGetter orderGetter = OrderGetter.fromItems(itemsList, boughtItemsGoToBottom);
                double newOrder = orderGetter.getOrderForMovedItem(toPosition);
                // Only the order field is set on the Item sent to the client.
                Item updatedItem = new Item();
                updatedItem.setOrder(newOrder);
                if (client != null) {
                    client.addOrUpdateItem(listKey, target.getKey(), updatedItem);
                    analytics.logEvent("item_reorder", null);
                }
            }
        }
    };

    private final DragListView.DragListCallback dragCallback = new DragListView.DragListCallback() {

        @Override
        public boolean canDragItemAtPosition(int dragPosition) {
            // Dragging needs manual order, and with bought items at the bottom only active rows
            // move.
            return dragPosition != RecyclerView.NO_POSITION &&
                    orderType == OrderType.MANUAL &&
                    (!boughtItemsGoToBottom || itemsList.get(dragPosition).getValue().getState() == State.ACTIVE);
        }

        @Override
        public boolean canDropItemAtPosition(int dropPosition) {
            // Under manual order, position 0 is always a valid drop target. Any other position
            // must hold an active row when bought items are kept at the bottom, so active rows
            // cannot be dropped among bought ones.
            return orderType == OrderType.MANUAL && (!boughtItemsGoToBottom ||
                    dropPosition == 0 ||
                    itemsList.get(dropPosition).getValue().getState() == State.ACTIVE);
        }

    };

    /**
     * origin is "swipe" for adapter actions and "button" for removeItemOnClick; it ends up in the
     * delete analytics event.
     */
    private void onAction(String itemKey, ItemAction action, String origin) {
        switch (action) {
            case DELETE:
                deleteItem(itemKey, origin);
                break;
            case BOUGHT:
                changeBought(itemKey);
                break;
            case EDIT:
                itemAdapter.startEditItem(itemKey);
                break;
            default:
                // do nothing
        }
    }

    private void deleteItem(String itemKey, String origin) {
        // When the dialog is shown, deletion waits for deleteConfirmationCallback. The host
        // reaches that callback through getDeleteConfirmationCallback.
        if (deleteConfirmation && confirmListDeletion) {
            DeleteConfirmationDialogFragment dialogFragment = new DeleteConfirmationDialogFragment();
            dialogFragment.setArguments(itemKey, origin);
            dialogFragment.show(requireFragmentManager(), null);
        } else {
            doDeleteItem(itemKey, origin);
        }
    }

    private void doDeleteItem(String itemKey, String origin) {
        if (client != null) {
            Bundle bundle = new Bundle();
            bundle.putString("origin", origin);
            client.deleteItem(listKey, itemKey);
            analytics.logEvent("delete", bundle);
        }
    }

    private void changeBought(String itemKey) {
        if (client != null) {
            Bundle bundle = new Bundle();
            Item item = new Item();
            Item currentItem = itemsMap.get(itemKey);
            // Toggles the state: ACTIVE becomes BOUGHT, and any other state, or a key missing from
            // itemsMap, becomes ACTIVE. The Item sent carries only the state.
            State newState = currentItem != null && currentItem.getState() == State.ACTIVE ? State.BOUGHT : State.ACTIVE;
            item.setState(newState);
            client.addOrUpdateItem(listKey, itemKey, item);
            analytics.logEvent("item_set_state_" + newState, bundle);
        }
    }

    private class MyItemListener implements ItemListener {
        @Override
        public void addOrUpdateItem(String itemKey, Item item) {
            ListFragment.this.addOrUpdateItem(itemKey, item);
        }

        @Override
        public void cancelAdding() {
            ListFragment.this.cancelAdding();
        }

        @Override
        public void onAction(String itemKey, ItemAction action) {
            ListFragment.this.onAction(itemKey, action, "swipe");
        }

        @Override
        public void removeItemOnClick(String itemKey) {
            ListFragment.this.removeItemOnClick(itemKey);
        }
    }

    static Item itemFromViews(EditText countEdit, EditText nameEdit) {
        Item item = new Item();
        item.setName(nameEdit.getText().toString());
        item.setAmount(Util.parseDouble(countEdit));
        return item;
    }

    /**
     * A null itemKey means a new item. Its order is placed after the last orderable item; with a
     * last order of 5 it gets 6, or 5.5 if a bought item already has 6.
     */
    void addOrUpdateItem(String itemKey, Item item) {
        if (client != null) {
            if (itemKey == null) {
                analytics.logEvent("item_add", null);
                item.setOrder(OrderGetter.fromItems(itemsList, boughtItemsGoToBottom).getOrderForNewItem());
            } else {
                analytics.logEvent("item_modify", null);
            }
            client.addOrUpdateItem(listKey, itemKey, item);
        }
    }

    private final Consumer<ListClient> clientConsumer = new Consumer<ListClient>() {
        @Override
        public void consume(ListClient listClient) {
            // Re-delivering the current client is ignored. Otherwise the listener is removed from
            // the old client before being added to the new one, so only one client feeds this
            // fragment.
            if (client == listClient) {
                return;
            }
            if (client != null) {
                client.removeListChangeListener(listKey);
            }
            client = listClient;
            client.addListChangeListener(listKey, redrawListListener);
        }
    };

    public DeleteConfirmationDialogFragment.DeleteConfirmationCallback getDeleteConfirmationCallback() {
        return deleteConfirmationCallback;
    }

    private final DeleteConfirmationDialogFragment.DeleteConfirmationCallback deleteConfirmationCallback = new DeleteConfirmationDialogFragment.DeleteConfirmationCallback() {
        @Override
        public void onPositiveClick(String itemKey, String origin) {
            doDeleteItem(itemKey, origin);
        }

        @Override
        public void onNegativeClick(String itemKey) {
            ListSwipeItem listSwipeItem = itemAdapter.getListSwipeItem(itemKey);
            if (listSwipeItem != null) {
                // On cancel, the swiped row is slid back to its resting position, since the item
                // stays in the list.
                SwipeReset.resetSwipe(listSwipeItem);
            }
        }
    };

    public boolean handleBackPress() {
        // Both calls are evaluated before the ||, so an open edit and an open add row are both
        // closed by one back press.
        boolean editingCancelled = cancelEditing();
        boolean addingCancelled = cancelAdding();
        return editingCancelled || addingCancelled;
    }

    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveNewItem();
                return true;
            }
            return false;
        }
    };

    private void saveNewItem() {
        Item item = itemFromViews(countEdit, nameEdit);
        // New items always start as ACTIVE. The fields are cleared whether or not the add row
        // stays open.
        item.setState(State.ACTIVE);
        addOrUpdateItem(null, item);
        nameEdit.setText("");
        countEdit.setText("");
        // With addMany set, the add row and keyboard stay open for the next entry. Otherwise the
        // row closes and the FAB comes back.
        if (!addMany) {
            cancelAdding();
            Util.hideKeyboard(nameEdit);
        }
        // Set after the item is sent, for the redrawListListener runnable that scrolls to and
        // reports the new item.
        newItemWasAdded = true;
    }

    public boolean cancelAdding() {
        if (isAdding) {
            isAdding = false;
            addItemLinearLayout.setVisibility(View.GONE);
            nameEdit.setText("");
            countEdit.setText("");
            // Undoes the fabInterface.hide() done by addItemOnClick.
            fabInterface.show();
            return true;
        }
        return false;
    }

    public boolean cancelEditing() {
        if (itemAdapter != null && itemAdapter.isEditing()) {
            itemAdapter.cancelEditing();
            return true;
        }
        return false;
    }

    public void addItemOnClick() {
        addItemLinearLayout.setVisibility(View.VISIBLE);
        Util.showKeyboard(nameEdit);
        fabInterface.hide();
        // Adding and in-row editing are kept mutually exclusive by closing any open edit here.
        cancelEditing();
        isAdding = true;
    }

    public void removeItemOnClick(String key) {
        onAction(key, ItemAction.DELETE, "button");
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
        // Only the field and the stored argument change here; the change listener stays registered
        // under the key it was given.
        getOrCreateArguments().putString(ATTRIBUTE_NAME_LIST_KEY, listKey);
    }

    public void updateOptions(ItemUIOptionsUpdate options) {
        // Options are saved to the arguments, merged into defaultOptionsUpdates for later view
        // creation, and passed to the adapter at once.
        getOrCreateArguments().putAll(options.toBundle());
        defaultOptionsUpdates.update(options);
        itemAdapter.updateOptions(options);
        if (options.getShowCount() != null && viewCreated) {
            countEdit.setVisibility(options.getShowCount() ? View.VISIBLE : View.GONE);
        }
        // A null or 0 hint resource leaves the current hint unchanged.
        if (options.getNameEditHintResId() != null &&
                options.getNameEditHintResId() != 0 &&
                viewCreated) {
            nameEdit.setHint(options.getNameEditHintResId());
        }
    }

    public void setAddMany(boolean addMany) {
        this.addMany = addMany;
        getOrCreateArguments().putBoolean(ATTRIBUTE_NAME_ADD_MANY, addMany);
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
        // Stored by enum name, which initFromArguments reads back through valueOfOrDefault.
        getOrCreateArguments().putString(ATTRIBUTE_NAME_ORDER_TYPE, orderType.name());
        onItemsMapUpdate();
    }

    public void setBoughtItemsGoToBottom(boolean boughtItemsGoToBottom) {
        this.boughtItemsGoToBottom = boughtItemsGoToBottom;
        getOrCreateArguments().putBoolean(ATTRIBUTE_NAME_BOUGHT_ITEMS_GO_TO_BOTTOM, boughtItemsGoToBottom);
        onItemsMapUpdate();
    }

    public void setConfirmListDeletion(boolean confirmListDeletion) {
        this.confirmListDeletion = confirmListDeletion;
        getOrCreateArguments().putBoolean(ATTRIBUTE_NAME_CONFIRM_LIST_DELETION, confirmListDeletion);
    }

    public void setItemUIOptions(String itemKey, ItemUIOptionsUpdate options) {
        itemAdapter.setItemUIOptions(itemKey, options);
    }

    public void setOnNewItemAddedListener(Consumer<String> listener) {
        this.onNewItemAddedListener = listener;
    }

    public void setDeleteConfirmation(boolean deleteConfirmation) {
        this.deleteConfirmation = deleteConfirmation;
    }

    /**
     * Creates and attaches an empty Bundle on first use, so the setters can always store their
     * values.
     */
    private Bundle getOrCreateArguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }
}

/*
 * Hosts the main screen: a tabbed pager with one page per active list header, and an options menu
 * for sharing links, list editing and settings. In onCreate a ListIdFactory with two providers,
 * built on the launch intent and the dynamic-links instance, hands a list id to listIdInitializer.
 * listIdInitializer builds the sync clients, passes the buy-list client to every registered client
 * listener and starts generating the two share links. Header changes from the server flow through
 * headersListener into the headers map, the pager, tab visibility and menu state. Menu item
 * updaters hold menu state until the menu exists, and link promises hold the generated links for
 * the share actions.
 */
package com.pellebex.list.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pellebex.list.android.client.AppInstancesClient;
import com.pellebex.list.android.client.BuyListListClient;
import com.pellebex.list.android.client.FirebaseAuthenticator;
import com.pellebex.list.android.client.ListChangeListener;
import com.pellebex.list.android.client.ListClient;
import com.pellebex.list.android.client.ListHeadersListClient;
import com.pellebex.list.android.clientinitializer.DynamicLinksListIdProvider;
import com.pellebex.list.android.clientinitializer.ListIdFactory;
import com.pellebex.list.android.clientinitializer.SimpleFromIntentListIdProvider;
import com.pellebex.list.android.listfragment.ListFragment;
import com.pellebex.list.android.viewpager.ViewPagerToActivityInterface;
import com.pellebex.list.android.viewpager.ViewPagerWrapper;
import com.pellebex.list.model.AppInstance;
import com.pellebex.list.model.BuyList;
import com.pellebex.list.model.Item;
import com.pellebex.list.model.State;
import com.pellebex.list.util.Log;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ListActivity extends AbstractListActivity {

    private final Log log = new Log(ListActivity.class);

    /**
     * Filled with the recommend and add-person links when generateLink succeeds; the share menu
     * actions only register a send callback on them.
     */
    private final SimplePromise<String> addPersonLinkPromise = new SimplePromise<>();
    private final SimplePromise<String> recommendLinkPromise = new SimplePromise<>();

    /**
     * Active headers keyed by header id. It starts with the local default header, is kept in step
     * with the server by headersListener, and is pushed to the pager on every change.
     */
    private final BuyList headers = new BuyList();
    /**
     * Consumers waiting for the buy-list client; LinkedHashSet drops duplicate registrations and
     * keeps registration order.
     */
    private Set<Consumer<ListClient>> clientListeners = new LinkedHashSet<>();
    private BuyListListClient buyListListClient;
    private ListHeadersListClient listHeadersListClient;
    private AppInstancesClient appInstancesClient;

    private FirebaseDynamicLinks dynamicLinks;

    private ViewPagerWrapper viewPagerWrapper;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FirebaseAuth auth;
    /**
     * Header shown before server data arrives, and written to the server when the server has no
     * headers.
     */
    private Map.Entry<String, Item> defaultHeader;

    private final ViewPagerToActivityInterface viewPagerToActivityInterface = new ViewPagerToActivityInterface() {
        @Override
        public ListFragment createFragment(String listKey) {
            return ListActivity.this.createFragment(listKey);
        }
    };

    /**
     * Arguments are (show, showAsAction): buy-together starts visible in the overflow, add-list
     * starts hidden but placed as an action once shown, and edit-lists starts hidden.
     */
    private final MenuItemUpdater buyTogetherMenuItemUpdater = new MenuItemUpdater(true, false);
    private final MenuItemUpdater addListMenuItemUpdater = new MenuItemUpdater(false, true);
    private final MenuItemUpdater editListsMenuItemUpdater = new MenuItemUpdater(false, false);

    /**
     * Runs for each list id the factory provides. Old instance and header listeners are detached
     * before their clients are replaced, so a new id does not leave the previous list's callbacks
     * firing. The buy-list client is created before passClient so listeners get the new one, and
     * the one-shot header read runs after the live listener is attached.
     */
    private final Consumer<String> listIdInitializer = new Consumer<String>() {
        @Override
        public void consume(String listId) {
            String uuid = initUuid(listId);
            String appInstanceId = getAppInstanceId();
            log.info("Initializing uuid " + uuid + ", appInstanceId " + appInstanceId);
            applyUuid(uuid);

            FirebaseAuthenticator authenticator = createFirebaseAuthenticator(uuid);
            if (appInstancesClient != null) {
                appInstancesClient.removeInstancesListener();
            }
            appInstancesClient = new AppInstancesClient(uuid, appInstanceId, getString(R.string.versionName),
                    authenticator);
            appInstancesClient.setInstancesListener(instancesListener);

            buyListListClient = new BuyListListClient(uuid, authenticator);

            passClient();

            // Both links are generated up front; only a successful task fills its promise.
            generateLink(getString(R.string.recommendUrl), "invite")
                    .addOnSuccessListener(promiseSetOnSuccessListener(recommendLinkPromise));

            // The add-person link embeds the uuid through the appPersonUrlFormat string.
            generateLink(String.format(getString(R.string.appPersonUrlFormat), uuid), "share")
                    .addOnSuccessListener(promiseSetOnSuccessListener(addPersonLinkPromise));

            if (listHeadersListClient != null) {
                // Removes, from the previous headers client, the listener registered under the
                // null key as done below.
                listHeadersListClient.removeListChangeListener(null);
            }
            listHeadersListClient = new ListHeadersListClient(uuid, authenticator);
            listHeadersListClient.addListChangeListener(null, headersListener);

            // One-shot read; if the server holds no headers the default header is written, seeding
            // a fresh list.
            listHeadersListClient.getHeadersOnce(defaultHeadersInitializer);
        }
    };

    private final Consumer<Map<String, AppInstance>> instancesListener = new Consumer<Map<String, AppInstance>>() {
        @Override
        public void consume(Map<String, AppInstance> value) {
            // Fewer than two app instances, e.g. only this device, puts buy-together in the action
            // bar when there is room; at two or more it moves to the overflow.
            buyTogetherMenuItemUpdater.setShowAsAction(value.size() < 2);
        }
    };

    /**
     * Mirrors server headers into headers, keeping only ACTIVE items.
     */
    private final ListChangeListener headersListener = new ListChangeListener() {
        @Override
        public void onChildAdded(String id, Item item) {
            if (item.getState() == State.ACTIVE) {
                // put returns the prior value, so null means a new id and the header count grew;
                // an update of an existing id only refreshes the pager.
                Item previous = headers.getItems().put(id, item);
                viewPagerWrapper.setHeaders(headers);

                if (previous == null) {
                    onCountChange();
                }
            }
        }

        @Override
        public void onChildChanged(String id, Item item) {
            // Any non-ACTIVE state is handled as a removal, so the header's tab is dropped.
            if (item.getState() == State.ACTIVE) {
                onChildAdded(id, item);
            } else {
                onChildRemoved(id);
            }
        }

        @Override
        public void onChildRemoved(String id) {
            Item removedItem = headers.getItems().remove(id);
            // Removing an id that was never stored is a no-op, so the pager and count logic only
            // run for real removals.
            if (removedItem != null) {
                viewPagerWrapper.setHeaders(headers);
                onCountChange();
            }
        }

        private void onCountChange() {
            updateTabLayoutVisibility();
            // With one header, e.g. only the default, add-list is shown and edit-lists hidden;
            // from two headers on it is the reverse.
            boolean oneHeader = headers.getItems().size() < 2;
            addListMenuItemUpdater.setShow(oneHeader);
            editListsMenuItemUpdater.setShow(!oneHeader);
        }
    };

    private final Consumer<BuyList> defaultHeadersInitializer = new Consumer<BuyList>() {
        @Override
        public void consume(BuyList value) {
            // Null or empty means the server has no headers yet; defaultHeader is set earlier by
            // setupDefaultHeaders in onCreate.
            if (value == null || value.getItems().isEmpty()) {
                listHeadersListClient.addOrUpdateItem(null, defaultHeader.getKey(), defaultHeader.getValue());
            }
        }
    };

    /**
     * The two share callbacks differ only in chooser title and text prefix.
     */
    private final SimplePromise.Callback<String> sendAddPersonLinkPromiseCallback = sendLinkPromiseCallback(
            R.string.add_person_sender_title, R.string.add_person_sender_prefix);
    private final SimplePromise.Callback<String> sendRecommendLinkPromiseCallback = sendLinkPromiseCallback(
            R.string.recommend_sender_title, R.string.recommend_sender_prefix);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        auth = FirebaseAuth.getInstance();
        dynamicLinks = FirebaseDynamicLinks.getInstance();

        ListIdFactory listIdFactory = new ListIdFactory();
        listIdFactory.addProvider(new SimpleFromIntentListIdProvider(getIntent()));
        listIdFactory.addProvider(new DynamicLinksListIdProvider(dynamicLinks, getIntent()));
        // Runs before the pager is created below.
        listIdFactory.provide(listIdInitializer);

        viewPager = findViewById(R.id.viewpager);
        viewPagerWrapper = new ViewPagerWrapper(getSupportFragmentManager(), viewPagerToActivityInterface,
                viewPager);
        tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        // If the client was already built during provide, it is passed again now that the pager
        // exists.
        if (buyListListClient != null) {
            passClient();
        }

        // With false, the XML defaults are applied only if they were not applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Adds the default header locally so the pager has a page before server data arrives.
        setupDefaultHeaders();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read and then cleared, so a requested tab is opened only once.
        String tabToOpen = getListDao().getTabToOpen();
        if (tabToOpen != null) {
            getListDao().setTabToOpen(null);
            // Position in sortedHeaders order. It is -1 when no header has that id.
            int tabToOpenIndex = -1;
            int position = -1;
            for (Map.Entry<String, Item> entry : headers.sortedHeaders()) {
                position++;
                if (tabToOpen.equals(entry.getKey())) {
                    tabToOpenIndex = position;
                    break;
                }
            }

            // Bounds check against the pager count, e.g. index 2 is opened only when there are at
            // least three pages.
            if (tabToOpenIndex > -1 && viewPagerWrapper.getCount() > tabToOpenIndex) {
                viewPager.setCurrentItem(tabToOpenIndex);
            }
        }
    }

    private void setupDefaultHeaders() {
        defaultHeader = createDefaultHeader();
        // Goes through headersListener so the pager, tab visibility and menu state update as for a
        // server header.
        headersListener.onChildAdded(defaultHeader.getKey(), defaultHeader.getValue());
    }

    private Map.Entry<String, Item> createDefaultHeader() {
        Item item = new Item();
        item.setName(getString(R.string.default_listName));
        item.setOrder(1d);
        item.setAmount(1d);
        item.setState(State.ACTIVE);
        // The ACTIVE state lets it pass the filter in headersListener; order and amount are both
        // 1.
        return new AbstractMap.SimpleEntry<>(ListFragment.DEFAULT_LIST_NAME, item);
    }

    private void updateTabLayoutVisibility() {
        // Tabs are hidden when there is only one page.
        if (viewPagerWrapper.getCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches server listeners so their callbacks stop reaching this activity after it is
        // destroyed.
        if (appInstancesClient != null) {
            appInstancesClient.removeInstancesListener();
        }

        if (listHeadersListClient != null) {
            listHeadersListClient.removeListChangeListener(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // The menu items exist only now; each updater applies any state changed before inflation.
        buyTogetherMenuItemUpdater.updateMenuItem(menu.findItem(R.id.menu_buy_together));
        addListMenuItemUpdater.updateMenuItem(menu.findItem(R.id.menu_add_list));
        editListsMenuItemUpdater.updateMenuItem(menu.findItem(R.id.menu_edit_lists));

        return true;
    }

    public void openAbout(MenuItem item) {
        new AboutDialogFragment().show(getFragmentManager(), "about");
    }

    public void donate(MenuItem item) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.donate_url))));
    }

    public void openPrivacyPolicy(MenuItem item) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    public void addPerson(MenuItem item) {
        // The registered callback builds the share chooser from the add-person link the promise
        // holds.
        addPersonLinkPromise.setCallback(sendAddPersonLinkPromiseCallback);
    }

    public void addList(MenuItem item) {
        EditListActivity.startActivity(this, true);
    }

    public void editLists(MenuItem item) {
        EditListActivity.startActivity(this, false);
    }

    public void clearList(MenuItem item) {
        ListFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.clear();
        }
    }

    public void recommend(MenuItem item) {
        recommendLinkPromise.setCallback(sendRecommendLinkPromiseCallback);
    }

    public void signOut(MenuItem item) {
        auth.signOut();
    }

    public void crash(MenuItem item) {
        throw new RuntimeException("Test crash");
    }

    public void mainSettingsOnClick(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * campaign labels the analytics parameters, e.g. invite for the recommend link and share for
     * the add-person link.
     */
    private Task<String> generateLink(String link, String campaign) {
        DynamicLink.GoogleAnalyticsParameters analyticsParameters = new DynamicLink.GoogleAnalyticsParameters.Builder()
                .setCampaign(campaign)
                .setSource("shopping_list_app")
                .setMedium("app").build();
        final DynamicLink.Builder builder = dynamicLinks.createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://links.example")
                .setGoogleAnalyticsParameters(analyticsParameters)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());

        // Falls back to the long link when the short one could not be built
        return builder.buildShortDynamicLink().continueWith(new Continuation<ShortDynamicLink, String>() {
            @Override
            public String then(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    ShortDynamicLink shortDynamicLink = task.getResult();
                    if (shortDynamicLink != null) {
                        return shortDynamicLink.getShortLink().toString();
                    }
                }
                return builder.buildDynamicLink().getUri().toString();
            }
        });
    }

    /**
     * The link is appended to the prefix text and sent as plain text through a chooser titled by
     * chooserTitleId.
     */
    private SimplePromise.Callback<String> sendLinkPromiseCallback(final int chooserTitleId, final int prefixId) {
        return new SimplePromise.Callback<String>() {
            @Override
            public void call(String result) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(prefixId) + result);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(chooserTitleId)));
            }
        };
    }

    /**
     * Only success sets the result; a failed task leaves the promise without one.
     */
    private <Result> OnSuccessListener<Result> promiseSetOnSuccessListener(final SimplePromise<Result> promise) {
        return new OnSuccessListener<Result>() {
            @Override
            public void onSuccess(Result result) {
                promise.setResult(result);
            }
        };
    }

    @Override
    public void addClientListener(Consumer<ListClient> listener) {
        // A listener added after the client exists gets it at once; one added earlier gets it from
        // passClient.
        clientListeners.add(listener);
        if (buyListListClient != null) {
            listener.consume(buyListListClient);
        }
    }

    private void passClient() {
        // Sends the current buy-list client to every listener, so after a new list id each one
        // gets the replacement client.
        for (Consumer<ListClient> clientListener : clientListeners) {
            clientListener.consume(buyListListClient);
        }
    }

    @Override
    ListFragment getActiveFragment() {
        // Null until onCreate builds the pager wrapper.
        return viewPagerWrapper != null ? viewPagerWrapper.getActiveFragment() : null;
    }
}

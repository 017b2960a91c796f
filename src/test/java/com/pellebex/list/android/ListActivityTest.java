/*
 * Tests the main list screen from first start onward. It covers ids and sign-in on launch, and
 * adding, editing, toggling, deleting, swiping and dragging items. It also covers the order of
 * items written by another client, and menu actions that share links or open pages. Further tests
 * cover joining a list from a link, app instance registration, sign-out and back handling. Each
 * test launches through AppTest and checks both the rows on screen and, through read, the data
 * stored under lists/<listId>.
 */
package com.pellebex.list.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pellebex.list.android.client.BuyListListClient;
import com.pellebex.list.model.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ListActivityTest extends AppTest {

    @Test
    public void startCreatesIdsSignsInAndShowsTheDefaultList() {
        ListActivity activity = launch(launcher()).get();

        // The ids live in the private preferences file named Name, apart from the default settings
        // that settings() edits.
        SharedPreferences prefs = activity.getSharedPreferences("Name", 0);
        String listId = prefs.getString("listId", null);
        assertNotNull(prefs.getString("appInstanceId", null));
        // The list id is also the Firebase user id, so signing in ties the user to that list.
        assertEquals(listId, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(1, prefs.getInt("previousVersion", 0));
        // A new list id gets a default header named Shopping list.
        assertEquals("Shopping list", read("lists/" + listId + "/headers/items/default/name"));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Shopping list", tabs.getTabAt(0).getText());
        assertEquals(1, tabs.getTabCount());
        // With a single list the tab bar stays hidden.
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void addItemsWithAddManyKeepsTheFormOpen() {
        ListActivity activity = launch(launcher()).get();
        addItem(activity, "Milk", "2");
        assertTrue(((FloatingActionButton) activity.findViewById(R.id.fab)).isOrWillBeHidden());
        // A count that is not a number, such as "a few", leaves the row without a count, so Eggs
        // shows no x.
        addItem(activity, "Eggs", "a few");

        assertEquals(Arrays.asList("Milk 2x", "Eggs"), rows(activity));
        // With add many on, the form stays open after each add and the name field is cleared.
        assertEquals(View.VISIBLE, form(activity).getVisibility());
        assertEquals("", text(form(activity), R.id.nameEdit));
    }

    @Test
    public void addItemWithoutAddManyClosesTheForm() {
        // Turns add many off before launch. The value is stored as the string "false".
        settings().edit().putString("addMany2", "false").commit();
        ListActivity activity = launch(launcher()).get();
        activity.findViewById(R.id.fab).performClick();
        type(form(activity), R.id.nameEdit, "Bread");
        // Here the save button submits the form instead of Done on the keyboard.
        form(activity).findViewById(R.id.save).performClick();
        settle(activity);

        assertEquals(Collections.singletonList("Bread"), rows(activity));
        assertEquals(View.GONE, form(activity).getVisibility());
    }

    @Test
    public void listShowsChangesOfAnotherInstanceInOrder() {
        // ALPHABET order sorts by name regardless of case, with bought items last. For example
        // banana and cherry (active) come first, then Apple (bought), and the order values 1, 2
        // and 3 play no part.
        settings().edit().putString("orderType", "ALPHABET").commit();
        ListActivity activity = launch(launcher()).get();
        // A second client on the same list id, with its own authenticator, writes as another app
        // instance would.
        BuyListListClient other = new BuyListListClient(activity.getListId(),
                activity.createFirebaseAuthenticator(activity.getListId()));
        // With no id given, addOrUpdateItem adds a new item to the default list.
        other.addOrUpdateItem("default", null, item("cherry", 1d, 1d, State.ACTIVE));
        other.addOrUpdateItem("default", null, item("Apple", 3d, 2d, State.BOUGHT));
        other.addOrUpdateItem("default", null, item("banana", 2.5, 3d, State.ACTIVE));
        settle(activity);

        // Amount 2.5 shows as 2.5x, amount 1 shows no count, and amount 3 shows as 3x.
        assertEquals(Arrays.asList("banana 2.5x", "cherry", "Apple 3x"), rows(activity));
        TextView bought = row(activity, 2).findViewById(R.id.name);
        // A bought row is struck through and drawn at alpha 0.4.
        assertTrue((bought.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(0.4f, bought.getAlpha(), 0.01);
    }

    @Test
    public void touchTogglesBought() {
        ListActivity activity = launch(launcher()).get();
        addItem(activity, "Milk", "");
        // A tap on a row flips its stored state between ACTIVE and BOUGHT.
        row(activity, 0).performClick();
        settle(activity);
        assertEquals("BOUGHT", onlyItem(activity).get("state"));

        row(activity, 0).performClick();
        settle(activity);
        assertEquals("ACTIVE", onlyItem(activity).get("state"));
    }

    @Test
    public void editWithTheButtonAndSwipeLeftThenBackDropsTheEdit() {
        ListActivity activity = launch(launcher()).get();
        addItem(activity, "Milk", "");
        // Back closes the add form first, so the row's edit button is in view.
        activity.onBackPressed();
        row(activity, 0).findViewById(R.id.edit).performClick();
        assertEquals("Milk", text(row(activity, 0), R.id.nameEdit));
        type(row(activity, 0), R.id.nameEdit, "Oat milk");
        type(row(activity, 0), R.id.countEdit, "3");
        ((TextView) row(activity, 0).findViewById(R.id.nameEdit)).onEditorAction(
                android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle(activity);
        assertEquals(Collections.singletonList("Oat milk 3x"), rows(activity));
        assertEquals("Oat milk", onlyItem(activity).get("name"));

        // A swipe to the left puts the row back into edit and returns the swiped view to no
        // offset.
        swipe(activity, 0, -300);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.nameEdit).getVisibility());
        assertEquals(0f, row(activity, 0).findViewById(R.id.swipe_item).getTranslationX(), 0.01);
        // Back with a row in edit only leaves edit and keeps the activity open.
        activity.onBackPressed();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.nameEdit).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRowInEditScrolledOffScreenLeavesEditAndSavesOverNoOtherItem() {
        ListActivity activity = launch(launcher()).get();
        // Forty items give the list enough rows that scrolling moves the first rows off screen.
        for (int i = 0; i < 40; i++) {
            FirebaseDatabase.getInstance().getReference("lists/" + activity.getListId() + "/lists/default/items")
                    .push().setValue(item("Item " + i, 1d, (double) i, State.ACTIVE));
        }
        settle(activity);
        row(activity, 0).findViewById(R.id.edit).performClick();
        type(row(activity, 0), R.id.nameEdit, "Changed");

        // Twenty scrolls of 100 px move the list 2000 px, taking the edited row out of view.
        for (int i = 0; i < 20; i++) {
            recycler(activity).scrollBy(0, 100);
        }
        settle(activity);
        // The user saves any row that shows its save button.
        for (int i = 0; i < recycler(activity).getChildCount(); i++) {
            View save = row(activity, i).findViewById(R.id.save);
            if (save.getVisibility() == View.VISIBLE) {
                save.performClick();
            }
        }
        settle(activity);
        // No stored item may carry the typed name, neither the edited item nor one whose row later
        // showed a save button.
        assertFalse(read("lists/" + activity.getListId() + "/lists/default/items").toString().contains("Changed"));
    }

    @Test
    public void deleteWithTheButtonAndSwipeRight() {
        ListActivity activity = launch(launcher()).get();
        addItem(activity, "Milk", "");
        addItem(activity, "Eggs", "");
        // Milk is row 0, because items here are listed in the order they were added.
        row(activity, 0).findViewById(R.id.remove).performClick();
        settle(activity);
        assertEquals(Collections.singletonList("Eggs"), rows(activity));

        // A swipe to the right deletes the item. With none left, the items node is gone and read
        // returns null.
        swipe(activity, 0, 300);
        assertEquals(Collections.emptyList(), rows(activity));
        assertNull(read("lists/" + activity.getListId() + "/lists/default/items"));
    }

    @Test
    public void dragReorders() {
        ListActivity activity = launch(launcher()).get();
        addItem(activity, "Milk", "");
        addItem(activity, "Eggs", "");
        addItem(activity, "Bread", "");
        // Dragging the third row onto the first gives Bread, Milk, Eggs: the dragged item goes to
        // the top and the rest keep their order.
        drag(activity, 2, 0);
        assertEquals(Arrays.asList("Bread", "Milk", "Eggs"), rows(activity));
    }

    @Test
    public void clearListRemovesEveryItem() {
        ListActivity activity = launch(launcher()).get();
        addItem(activity, "Milk", "");
        addItem(activity, "Eggs", "");
        pick(activity, R.string.menu_clear_list);
        assertEquals(Collections.emptyList(), rows(activity));
    }

    @Test
    public void buyTogetherSharesALinkWithTheListId() {
        ListActivity activity = launch(launcher()).get();
        pick(activity, R.string.menu_buy_together);
        String link = sharedText(activity, R.string.add_person_sender_prefix);
        // The shared link carries another URL in its link parameter, and that URL's uuid parameter
        // is the list id.
        assertEquals(activity.getListId(), Uri.parse(Uri.parse(link).getQueryParameter("link")).getQueryParameter("uuid"));
    }

    @Test
    public void recommendSharesTheRecommendUrl() {
        ListActivity activity = launch(launcher()).get();
        pick(activity, R.string.menu_recommend);
        String link = sharedText(activity, R.string.recommend_sender_prefix);
        // The recommend link's link parameter is exactly the recommendUrl string.
        assertEquals(activity.getString(R.string.recommendUrl), Uri.parse(link).getQueryParameter("link"));
    }

    @Test
    public void openingASharedLinkJoinsThatList() {
        // The joined list gets an item before the app starts, so its rows prove the app reads that
        // list.
        FirebaseDatabase.getInstance().getReference("lists/joined/lists/default/items").push()
                .setValue(item("Tea", 1d, 1d, State.ACTIVE));
        // A view intent whose URL has a uuid query parameter makes that value the list id.
        ListActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://list.example/?uuid=joined"))).get();
        assertEquals("joined", activity.getListId());
        assertEquals(Collections.singletonList("Tea"), rows(activity));

        // A URL wrapped in another link's link parameter is unwrapped, giving the inner uuid.
        Uri dynamicLink = Uri.parse("https://links.example/").buildUpon()
                .appendQueryParameter("link", "https://list.example/?uuid=wrapped").build();
        activity = launch(new Intent(Intent.ACTION_VIEW, dynamicLink)).get();
        assertEquals("wrapped", activity.getListId());
    }

    @Test
    public void appInstancesRegisterAndMoveBuyTogetherToTheOverflow() {
        ListActivity activity = launch(launcher()).get();
        String instances = "lists/" + activity.getListId() + "/instances/";
        // On launch the app writes its version under its own instance id.
        assertEquals("1.0", read(instances + activity.getAppInstanceId() + "/appVersion"));
        // With only this instance, at version 1.0, buy together asks to be an action button.
        assertTrue(((MenuItemImpl) menuItem(activity, R.string.menu_buy_together)).requestsActionButton());

        // Once another instance reports an older version, buy together moves to the overflow, and
        // the app writes its own version back over the 0.9 written for it.
        FirebaseDatabase.getInstance().getReference(instances + "other/appVersion").setValue("0.9");
        FirebaseDatabase.getInstance().getReference(instances + activity.getAppInstanceId() + "/appVersion").setValue("0.9");
        settle(activity);
        assertFalse(((MenuItemImpl) menuItem(activity, R.string.menu_buy_together)).requestsActionButton());
        assertEquals("1.0", read(instances + activity.getAppInstanceId() + "/appVersion"));
    }

    @Test
    public void aboutDonateAndPrivacyPolicy() {
        ListActivity activity = launch(launcher()).get();
        pick(activity, R.string.menu_about);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The about dialog's message is the versionName string, here 1.0.
        assertEquals("1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pick(activity, R.string.menu_donate);
        // Donate and privacy policy each start an ACTION_VIEW intent for the URL in their string
        // resource.
        Intent donate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals(activity.getString(R.string.donate_url), donate.getDataString());
        pick(activity, R.string.menu_privacy_policy);
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void signOutThenTheNextWriteSignsInAgain() {
        ListActivity activity = launch(launcher()).get();
        pick(activity, R.string.menu_sign_out);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The next write signs in again with the same list id, and the item is stored and shown.
        addItem(activity, "Milk", "");
        assertEquals(activity.getListId(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(Collections.singletonList("Milk"), rows(activity));
    }

    @Test
    public void testCrashThrows() {
        ListActivity activity = launch(launcher()).get();
        try {
            pick(activity, R.string.menu_crash);
            // Reached only if the crash item throws nothing.
            fail();
        } catch (RuntimeException e) {
            // The exception may arrive wrapped, so the message is read from the innermost cause.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("Test crash", cause.getMessage());
        }
    }

    @Test
    public void backClosesTheFormBeforeLeaving() {
        ListActivity activity = launch(launcher()).get();
        // The first back closes the open form and the second finishes the activity.
        activity.findViewById(R.id.fab).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, form(activity).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlyItem(ListActivity activity) {
        Map<String, Object> items = (Map<String, Object>) read("lists/" + activity.getListId() + "/lists/default/items");
        assertEquals(1, items.size());
        return (Map<String, Object>) items.values().iterator().next();
    }

    /**
     * The link in the text of the chooser's send intent, after the given prefix.
     */
    private static String sharedText(ListActivity activity, int prefixId) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as EXTRA_INTENT, and its text is the prefix
        // followed by the link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(prefixId)));
        return text.substring(activity.getString(prefixId).length());
    }
}

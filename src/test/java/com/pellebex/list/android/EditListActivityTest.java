/*
 * Tests the list editor, where each list is a row of the headers list. Picking add list on the
 * main screen opens the editor, and on return the main screen shows a tab per list. In the editor,
 * renaming is saved with the row's save button. Removing a list asks first, offers a check box to
 * stop asking, and then deletes the list's node from the database.
 */
package com.pellebex.list.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.pellebex.list.model.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditListActivityTest extends AppTest {

    @Test
    public void addListOpensTheEditorAndTheNewTabOnReturn() {
        // The controller is kept so the main activity can later be paused and resumed around the
        // editor.
        ActivityController<ListActivity> controller = launch(launcher());
        ListActivity activity = controller.get();
        // With only the default list, add list is in the menu. Once a second list exists, it gives
        // way to edit lists.
        assertTrue(menuItem(activity, R.string.menu_add_list).isVisible());
        pick(activity, R.string.menu_add_list);
        // Robolectric does not run the started intent, so the editor is built from it by hand.
        EditListActivity editor = editor(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, form(editor).getVisibility());
        addItem(editor, "Hardware", "");
        // The new list follows the default list, named Shopping list, and shows just its name
        // because it has no count.
        assertEquals(Arrays.asList("Shopping list", "Hardware"), rows(editor));

        // Leaving and returning to the main activity must rebuild its tabs from the headers.
        controller.pause().stop().restart().resume();
        settle(activity);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Hardware", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        assertFalse(menuItem(activity, R.string.menu_add_list).isVisible());
        assertTrue(menuItem(activity, R.string.menu_edit_lists).isVisible());

        // The form is opened on the Hardware tab. After switching to the first tab and back, it is
        // closed.
        activity.findViewById(R.id.fab).performClick();
        pager.setCurrentItem(0);
        settle(activity);
        pager.setCurrentItem(1);
        assertEquals(View.GONE, form(activity).getVisibility());
    }

    @Test
    public void editListsRenamesAndDeletesAfterAsking() {
        ListActivity activity = launch(launcher()).get();
        EditListActivity editor = editor(new Intent(activity, EditListActivity.class));
        addItem(editor, "Hardware", "");
        String lists = "lists/" + activity.getListId() + "/lists/";
        // Uses the first key of the headers map as the key of the list whose items and deletion
        // are checked below.
        String key = (String) ((Map<?, ?>) read("lists/" + activity.getListId() + "/headers/items")).keySet()
                .toArray()[0];
        // Gives that list an item, so deleting the list must also remove stored items.
        FirebaseDatabase.getInstance().getReference(lists + key + "/items").push()
                .setValue(item("Nails", 1d, 1d, State.ACTIVE));
        editor.onBackPressed();
        // The default list's row shows no remove button, so it cannot be deleted.
        assertEquals(View.GONE, row(editor, 0).findViewById(R.id.remove).getVisibility());

        row(editor, 1).findViewById(R.id.edit).performClick();
        type(row(editor, 1), R.id.nameEdit, "Tools");
        row(editor, 1).findViewById(R.id.save).performClick();
        settle(editor);
        assertEquals(Arrays.asList("Shopping list", "Tools"), rows(editor));

        // Remove opens a confirmation dialog instead of deleting at once.
        row(editor, 1).findViewById(R.id.remove).performClick();
        settle(editor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(editor);
        assertEquals(Collections.singletonList("Shopping list"), rows(editor));
        // The whole list node, the Nails item included, is gone after deletion.
        assertNull(read(lists + key));
        assertFalse(settings().getBoolean("confirmListDeletion", true));
    }

    /**
     * Builds and sets up the editor from the intent, then settles, as launch does for the main
     * activity.
     */
    private static EditListActivity editor(Intent intent) {
        EditListActivity editor = Robolectric.buildActivity(EditListActivity.class, intent).setup().get();
        settle(editor);
        return editor;
    }
}

/*
 * Base class for Robolectric tests of the list app. The token server is started once per test
 * class, activities are launched from intents, and helpers drive the screen with clicks, typed
 * text, touch events and menu picks. After each action the helpers call settle. It advances the
 * main looper until Firebase Auth is signed in with the list id and the AsyncTask pool has no
 * running or queued work, so assertions see the state after writes and callbacks. read fetches one
 * database path. rows, text and form read what the active list fragment shows.
 */
package com.pellebex.list.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pellebex.list.model.Item;
import com.pellebex.list.model.State;
import com.pellebex.list.server.TokenServer;
import com.woxthebox.draglistview.DragListView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with the token server stand-in running, and reads and
 * works its screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPropertyValuesHolder.class)
public abstract class AppTest {

    /**
     * Runs once per test class, before any activity is launched, so the token requests the app
     * makes can be answered.
     */
    @BeforeClass
    public static void startTokenServer() throws Exception {
        TokenServer.start();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same intent the launcher would send for this package, so the test takes a normal app
     * start path.
     */
    static Intent launcher() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /**
     * setup() takes the activity through create, start and resume. settle then waits for sign-in
     * and pending work before the controller is returned, and callers may keep the controller for
     * later lifecycle steps.
     */
    static ActivityController<ListActivity> launch(Intent intent) {
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * Runs the main looper, with time, until the app is signed in for its list, no token request
     * is left and all that was posted has run.
     */
    static void settle(AbstractListActivity activity) {
        settle(activity.getListId());
    }

    static void settle(String listId) {
        // AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and queue show
        // whether a background request is still in flight.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // After ten seconds the loop gives up without failing, so a test that never signs in goes
        // on and fails at its own assertion.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // Each round moves the paused main looper's clock forward by 100 ms, which runs posted
            // and delayed tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Exits only when the current user exists, its uid is this list id, and no request is
            // running or queued. A null user or another uid keeps the loop going.
            if (user != null && user.getUid().equals(listId)
                    && requests.getActiveCount() == 0 && requests.getQueue().isEmpty()) {
                break;
            }
            // A real sleep between rounds lets background threads progress, since idling the
            // looper only runs main-thread work.
            sleep();
        } while (System.currentTimeMillis() < deadline);
        // One more second of looper time, whether the loop broke early or timed out, runs what the
        // last requests posted back and any delays due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Wraps the checked InterruptedException so callers need no throws clause.
     */
    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * A null argument leaves that field unset on the item.
     */
    static Item item(String name, Double amount, Double order, State state) {
        Item item = new Item();
        item.setName(name);
        item.setAmount(amount);
        item.setOrder(order);
        item.setState(state);
        return item;
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value back, since captured
        // locals must be effectively final.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue(Object.class) gives a map for an object node, a string or number for a
                // leaf, and null when nothing is stored at the path.
                value[0] = dataSnapshot.getValue(Object.class);
            }

            // A cancelled read leaves value[0] null, so it looks the same to callers as an empty
            // path.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling the main looper runs the listener callback posted there, so the value is filled
        // in before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /**
     * The fragment's DragListView wraps a RecyclerView, and the row helpers work on that inner
     * view's children.
     */
    static RecyclerView recycler(AbstractListActivity activity) {
        DragListView listView = activity.getActiveFragment().getView().findViewById(R.id.listView);
        return listView.getRecyclerView();
    }

    /**
     * Position indexes the RecyclerView's current child views, which are only the rows laid out on
     * screen, not adapter positions.
     */
    static View row(AbstractListActivity activity, int position) {
        return recycler(activity).getChildAt(position);
    }

    /**
     * Each row as its name and count, such as "Milk 2x".
     */
    static List<String> rows(AbstractListActivity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView recycler = recycler(activity);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // trim drops the trailing space when the count is empty, so "Eggs" + " " + "" reads as
            // "Eggs".
            rows.add((text(row, R.id.name) + " " + text(row, R.id.count)).trim());
        }
        return rows;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * The add form inside the active fragment. Its visibility shows whether adding is open.
     */
    static View form(AbstractListActivity activity) {
        return activity.getActiveFragment().getView().findViewById(R.id.add_item_ll);
    }

    /**
     * Taps the add button, types the item and presses Done on the keyboard.
     */
    static void addItem(AbstractListActivity activity, String name, String count) {
        // The fab is clicked only while the form is hidden, so a second addItem with the form
        // still open does not click it again.
        if (form(activity).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.fab).performClick();
        }
        type(form(activity), R.id.nameEdit, name);
        type(form(activity), R.id.countEdit, count);
        ((EditText) form(activity).findViewById(R.id.nameEdit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle(activity);
    }

    /**
     * Drags the row over the horizontal distance dx and lets go.
     */
    static void swipe(AbstractListActivity activity, int position, float dx) {
        RecyclerView recycler = recycler(activity);
        View row = recycler.getChildAt(position);
        // The touch starts at the list's horizontal centre and the row's vertical middle, so a
        // positive dx moves right and a negative dx moves left.
        float x = recycler.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart cover dx in equal steps. For dx = 300 they land at x + 30, x + 60,
        // up to x + 300.
        for (int i = 1; i <= 10; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The up event lands at the full distance at 220 ms, after the last move at 200 ms.
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle(activity);
    }

    /**
     * Long-presses the row's handle, moves it over the row at position to and drops it there.
     */
    static void drag(AbstractListActivity activity, int from, int to) {
        DragListView listView = activity.getActiveFragment().getView().findViewById(R.id.listView);
        View fromRow = row(activity, from);
        float y = fromRow.getY() + fromRow.getHeight() / 2f;
        // The target uses the dragged row's height, which hits the target row's middle when rows
        // share one height.
        float toY = row(activity, to).getY() + fromRow.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The down event comes before the long click on swipe_item, so the list already has a
        // touch in progress when the drag starts.
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        fromRow.findViewById(R.id.swipe_item).performLongClick();
        for (int i = 1; i <= 10; i++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 10, y + (toY - y) * i / 10, 0));
            // Idling 20 ms of looper time after each move lets posted layout and scroll work run
            // between moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 10, toY, 0));
        settle(activity);
    }

    static Menu menu(AbstractListActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
    }

    /**
     * Matches by visible title text. It returns null when no item has that title, and pick would
     * then throw a NullPointerException.
     */
    static MenuItem menuItem(AbstractListActivity activity, int titleId) {
        Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * invoke() dispatches the item the way a tap on it in the menu would.
     */
    static void pick(AbstractListActivity activity, int titleId) {
        ((MenuItemImpl) menuItem(activity, titleId)).invoke();
        settle(activity);
    }
}

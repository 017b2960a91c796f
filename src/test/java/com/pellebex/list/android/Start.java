/*
 * Launches the app's launcher activity under Robolectric from the real launch intent, after
 * starting the token server. It then waits for sign-in and prints the tab titles and the visible
 * rows' name and count to standard output. It asserts nothing, so it fails only if something
 * throws, such as a cast or a missing view.
 */
package com.pellebex.list.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.woxthebox.draglistview.DragListView;
import com.pellebex.list.server.TokenServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the launcher would, and prints what the screen
 * shows. Run with: mvn -B -ntp -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so it is already up while setup runs.
        TokenServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the package manager's launch intent, so the test follows whatever
        // the manifest declares as launcher, and the next step's cast needs that to be a
        // ListActivity.
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ListActivity activity = (ListActivity) Robolectric.buildActivity(activityClass, launcher).setup().get();

        // Runs the main looper until the app has signed in with its list id and heard the list.
        long deadline = System.currentTimeMillis() + 10000;
        // The loop ends once the current user's uid equals the activity's list id, or after 10
        // seconds. A timeout does not fail; printing simply goes on with whatever is shown.
        while (System.currentTimeMillis() < deadline && (FirebaseAuth.getInstance().getCurrentUser() == null
                || !FirebaseAuth.getInstance().getCurrentUser().getUid().equals(activity.getListId()))) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep spaces the idles out so the wait does not spin hard for the whole
            // deadline.
            Thread.sleep(20);
        }
        // One more idle runs anything posted during the last pass before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        DragListView listView = activity.getActiveFragment().getView().findViewById(R.id.listView);
        RecyclerView rows = listView.getRecyclerView();
        // getChildCount counts only the rows the RecyclerView has laid out, so a long list prints
        // just its visible rows.
        System.out.println(rows.getChildCount() + " rows");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.count)).getText());
        }
    }
}

/*
 * Drives the home screen's navigation drawer and checks where each row leads, logged out and
 * logged in. The shared helper rowsOpenTheirScreens walks an array indexed by drawer position: a
 * Class entry must become the fragment in the content frame and come back to DefaultActivity on
 * back, while a String entry must be the class name of the activity the row starts. The Help test
 * swaps the AsyncTask executor for a paused one, so it can choose whether the download runs before
 * or after the user leaves. The logged-in test registers a token on the stub server and calls
 * logIn before openHome, which changes the drawer's rows.
 */
package com.belnerix.morneau.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.ContactUsActivity;
import com.belnerix.morneau.activity.DefaultActivity;
import com.belnerix.morneau.activity.HelpActivity;
import com.belnerix.morneau.activity.LoginActivity;
import com.belnerix.morneau.activity.LogoutActivity;
import com.belnerix.morneau.activity.MobileProgramsActivity;
import com.belnerix.morneau.activity.MyActivitiesFragment;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.OnlineToolsSplashActivity;
import com.belnerix.morneau.activity.ProfileActivity;
import com.belnerix.morneau.activity.WHLOrgSearchActivity;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The drawer and action bar (A6), logged out and logged in, and My activities (A13). */
public class DrawerTest extends HomeTestSupport {

    /** Each row opens its screen: a Class for a section fragment, a class name for an activity. */
    private void rowsOpenTheirScreens(MyEAPTestActivity home, Object[] screens) {
        // Position 0 is never clicked and its slot holds null, so array indices match drawer
        // positions: an 8-entry array checks rows 1 to 7.
        for (int row = 1; row < screens.length; row++) {
            clickDrawerRow(home, row);
            idle();
            // A Class means the row swaps the content fragment; a String is compared with the
            // component of the started Intent, which only carries the activity's class name.
            if (screens[row] instanceof Class) {
                assertTrue("row " + row, ((Class<?>) screens[row]).isInstance(content(home)));
                if (screens[row] == HelpActivity.class) {
                    // Help fills its list once its download is in, as the user sees it before leaving.
                    ListView help = (ListView) home.findViewById(R.id.imageView1Hs);
                    waitFor("the help sections", () -> help.getAdapter() != null);
                }
                // home.titles uses the same positions as the drawer, so the action bar title must
                // be the entry for the row just opened.
                assertEquals(home.titles[row], home.getTitle().toString());
                // Back goes through onKeyDown directly, and the checks after it require home to
                // show DefaultActivity again without finishing, so back from a section returns to
                // the default section instead of closing home.
                home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                idle();
                assertTrue("back from row " + row, content(home) instanceof DefaultActivity);
                assertTrue(!home.isFinishing());
            } else {
                // getNextStartedActivity removes the Intent it returns, so each row is checked
                // only against the activity that row started.
                assertEquals("row " + row, screens[row], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void loggedOutRowsAndMenuItemsOpenTheirScreens() {
        MyEAPTestActivity home = openHome();
        // Logged out, the drawer holds 8 entries, matching the 8 slots of the array passed next.
        assertEquals(8, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
        // Logged out, row 2 starts LoginActivity and row 3 starts the organisation search; logged
        // in (158) row 2 starts LogoutActivity, the search row is gone and My activities takes row
        // 6.
        rowsOpenTheirScreens(home, new Object[]{null, DefaultActivity.class, LoginActivity.class.getName(),
                WHLOrgSearchActivity.class.getName(), MobileProgramsActivity.class, ProfileActivity.class,
                ContactUsActivity.class, HelpActivity.class});

        shadowOf(home).clickMenuItem(R.id.action_online_access);
        assertEquals(OnlineToolsSplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Chat now does not start a screen; it shows a dialog with the queue-selection prompt.
        shadowOf(home).clickMenuItem(R.id.action_chat_now);
        AlertDialog queues = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.queue_selection_prompt), shadowOf(queues).getMessage());
    }

    @Test
    public void leavingHelpBeforeItsContentShowsStaysOnHome() {
        MyEAPTestActivity home = openHome();
        // With the paused executor installed, AsyncTasks queue up until runAll, so the test
        // decides when the Help download runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Row 7 is Help both logged out and logged in.
        clickDrawerRow(home, 7);
        assertTrue(content(home) instanceof HelpActivity);
        // The download is in, but the user goes back before its result reaches the screen.
        background.runAll();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(content(home) instanceof DefaultActivity);
        // Idling after back delivers the download's result; the content must still be
        // DefaultActivity, so a late result does not bring Help back.
        idle();
        assertTrue(content(home) instanceof DefaultActivity);

        // Gone before the download even starts, the user still leaves it its database.
        clickDrawerRow(home, 7);
        assertTrue(content(home) instanceof HelpActivity);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(content(home) instanceof DefaultActivity);
        // Here the download runs only after the user has already left Help.
        background.runAll();
        idle();
        assertTrue(content(home) instanceof DefaultActivity);
    }

    @Test
    public void loggedInRowsOpenTheirScreensAndMyActivitiesListsTheUsersActivities() throws Exception {
        // A later launch's version reply, for the seeded user's token, carries that user's activities.
        server.content.registerToken("drawer-token", AccountRoutes.USER_NAME, "Northwind Traders", "1-800-555-0101", "101");
        // logIn fills the session's version data from the server's reply for this token and then
        // stores the token.
        logIn("drawer-token");
        MyEAPTestActivity home = openHome();
        rowsOpenTheirScreens(home, new Object[]{null, DefaultActivity.class, LogoutActivity.class.getName(),
                MobileProgramsActivity.class, ProfileActivity.class, ContactUsActivity.class,
                MyActivitiesFragment.class, HelpActivity.class});

        // Logged in, row 6 is My activities.
        clickDrawerRow(home, 6);
        idle();
        ListView list = (ListView) home.findViewById(R.id.my_activities_list);
        assertEquals(2, list.getCount());
        // getCount reads the adapter only; populateItems lays out the row views so that getChildAt
        // can return them.
        shadowOf(list).populateItems();
        TextView second = (TextView) list.getChildAt(1).findViewById(android.R.id.text1);
        assertEquals("Financial consultation", second.getText().toString());
        TextView detail = (TextView) list.getChildAt(0).findViewById(android.R.id.text2);
        // The detail line of the first row is my_activities_row_detail formatted with its date and
        // status.
        assertEquals(context.getString(R.string.my_activities_row_detail, "2024-05-02", "Booked"), detail.getText().toString());
    }
}

/*
 * Tests of the drawer's profile section, the My info screen, the change-password screen, and About
 * from Help. section() taps a drawer row, runs pending UI work and polls home until the named list
 * shows rows. click() taps a row of that list and returns the activity it started. The profile
 * list depends on the login state: logged out it sits at drawer row 5 with three rows, logged in
 * at row 4 with four. The logged-in tests call logIn() before opening the screens, so those
 * screens see a session.
 */
package com.belnerix.morneau.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.AboutActivity;
import com.belnerix.morneau.activity.ChangePasswordActivity;
import com.belnerix.morneau.activity.FavoritesActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.ProfileActivity;
import com.belnerix.morneau.activity.ProfileDetailActivity;
import com.belnerix.morneau.activity.StartUpUserInfoActivity;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;

import org.junit.Test;

/** Profile (A12) and its screens: My info, change password (A11); About from Help (A15). */
public class ProfileTest extends AccountTestBase {

    /** Opens a drawer section of home and returns its list once it shows rows. */
    private ListView section(MyEAPTestActivity home, int row, final int listId) {
        // The intent drawerRow returns is not used, because the section's list is found among
        // home's own views.
        drawerRow(home, row);
        // Runs posted UI work before polling begins.
        idle();
        // Polls until the list exists and has laid out at least one child; getChildCount counts
        // the rows on screen, not the adapter's items.
        waitFor("the section's rows", () -> {
            ListView list = (ListView) home.findViewById(listId);
            return list != null && list.getChildCount() > 0;
        });
        // The list is looked up again, since the lambda's local is not visible here.
        return (ListView) home.findViewById(listId);
    }

    private Intent click(MyEAPTestActivity home, ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void profileRowsFollowTheLoginStateAndOpenTheirScreens() {
        // The row titles are static: start from none, as a fresh process does.
        ProfileActivity.titles = null;
        MyEAPTestActivity home = home();
        // Logged out, the profile is drawer row 5 and shows three rows.
        ListView rows = section(home, 5, R.id.list);
        assertEquals(3, rows.getChildCount());

        logIn();
        home = home();
        // Logged in, the profile moves to drawer row 4 and shows four rows.
        rows = section(home, 4, R.id.list);
        assertEquals(4, rows.getChildCount());
        assertEquals(ProfileDetailActivity.class.getName(), click(home, rows, 0).getComponent().getClassName());
        assertEquals(FavoritesActivity.class.getName(), click(home, rows, 1).getComponent().getClassName());
        // The registration row opens the prompt with fromProfile set, so the prompt only offers to
        // cancel.
        Intent registration = click(home, rows, 2);
        assertEquals(StartUpUserInfoActivity.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra("fromProfile", false));
        assertEquals(ChangePasswordActivity.class.getName(), click(home, rows, 3).getComponent().getClassName());
    }

    @Test
    public void myInfoShowsTheCacheAndItsCheckBoxTurnsCachingOff() {
        // home() stores the general row; the checkbox later writes its cache flag there, and the
        // test reads that row back.
        home();
        UserCache cache = UserCache.getInstance(context);
        cache.setFirstName("Avery");
        cache.setLastName("Lee");
        cache.setEmail("avery@example.com");
        cache.setCompany("Northwind Traders");
        // The cache is saved so that the My info screen reads these values.
        cache.save(context);

        ProfileDetailActivity info = open(ProfileDetailActivity.class, new Intent(context, ProfileDetailActivity.class));
        assertEquals("Avery", ((TextView) info.findViewById(R.id.first_name)).getText().toString());
        assertEquals("Lee", ((TextView) info.findViewById(R.id.last_name)).getText().toString());
        assertEquals("avery@example.com", ((TextView) info.findViewById(R.id.email)).getText().toString());
        assertEquals("Northwind Traders", ((TextView) info.findViewById(R.id.organization)).getText().toString());
        CheckBox caching = (CheckBox) info.findViewById(R.id.check_box);
        // Checked means caching is on. Clicking it clears the cache and sets the cache-disabled
        // flag in the stored row.
        assertTrue(caching.isChecked());
        caching.performClick();
        assertNull(UserCache.getInstance(context).getFirstName());
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        assertTrue(db.fetchGeneralData().isCacheDisabled());
        db.close();

        // Once logged in, the box shows checked and cannot be changed.
        logIn();
        caching = (CheckBox) open(ProfileDetailActivity.class, new Intent(context, ProfileDetailActivity.class))
                .findViewById(R.id.check_box);
        assertTrue(caching.isChecked());
        assertFalse(caching.isEnabled());
    }

    /**
     * Fills all three password fields and submits.
     */
    private void change(ChangePasswordActivity screen, String current, String next, String confirm) {
        type(screen, R.id.change_password_current, current);
        type(screen, R.id.change_password_new, next);
        type(screen, R.id.change_password_confirm, confirm);
        screen.findViewById(R.id.change_password_btn).performClick();
    }

    @Test
    public void changePasswordChecksTheFieldsThenChangesIt() {
        logIn();
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, new Intent(context, ChangePasswordActivity.class));
        // A confirmation that differs from the new password is caught locally, and no request is
        // sent.
        change(screen, AccountRoutes.PASSWORD, "Evening77", "Evening78");
        assertEquals(context.getString(R.string.screen_reg_step3_passwordMatch_msg), waitForMessage());
        assertTrue(server.received(AccountRoutes.CHANGE_PASSWORD).isEmpty());
        pressOk();

        // A wrong current password is refused by the server, and the screen stays open.
        change(screen, "wrong", "Evening77", "Evening77");
        assertEquals(context.getString(R.string.change_password_failed), waitForMessage());
        pressOk();
        assertFalse(screen.isFinishing());

        // With matching fields and the right current password, OK closes the screen and the server
        // holds the new password.
        change(screen, AccountRoutes.PASSWORD, "Evening77", "Evening77");
        assertEquals(context.getString(R.string.change_password_success), waitForMessage());
        pressOk();
        assertTrue(screen.isFinishing());
        assertEquals("Evening77", server.account.user(AccountRoutes.USER_NAME).password);
    }

    @Test
    public void helpsFirstRowOpensAbout() throws Exception {
        MyEAPTestActivity home = home();
        // Help is drawer row 7, and its list has its own view id.
        ListView help = section(home, 7, R.id.imageView1Hs);
        AboutActivity about = open(AboutActivity.class, click(home, help, 0));
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        // About must show the versionName that the package manager reports for the app.
        assertTrue(version, version.contains(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
    }
}

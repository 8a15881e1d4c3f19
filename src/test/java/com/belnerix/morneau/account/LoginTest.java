/*
 * Robolectric tests of login, logout and the forgotten-password screen, built from the
 * AccountTestBase steps and checked against the stub server. Typed fields and button clicks send
 * requests to the server. The replies then show up as a token and version data in SessionStore, as
 * dialogs, or as the next activity started. Home is kept as a controller in the drawer tests, so
 * the same instance can be stopped while another screen runs and then resumed to check what
 * changed.
 */
package com.belnerix.morneau.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.ForgotPasswordActivity;
import com.belnerix.morneau.activity.LoginActivity;
import com.belnerix.morneau.activity.LogoutActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Login (A7), logout (A8) and the forgotten password (A10). */
public class LoginTest extends AccountTestBase {

    @Test
    public void loginFromTheDrawerShowsTheOrganisationOnHome() {
        // The controller is kept so this same home can be stopped while login runs and then
        // brought back.
        ActivityController<MyEAPTestActivity> homeScreen = homeScreen();
        // On a logged-out home, drawer row 2 leads to the login screen.
        Intent toLogin = drawerRow(homeScreen.get(), 2);
        // Home is paused and stopped, as happens when login covers it.
        homeScreen.pause().stop();
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.login_username, AccountRoutes.USER_NAME);
        type(login, R.id.login_password, AccountRoutes.PASSWORD);
        login.findViewById(R.id.login_submit_btn).performClick();
        // Waits for login to start home, which happens only after the login reply is handled.
        Intent toHome = waitForNextStarted(login);
        assertTrue(login.isFinishing());

        // The server maps the stored token back to the seeded user, which shows the token came
        // from this login.
        String token = SessionStore.getInstance().getToken(context);
        assertEquals(AccountRoutes.USER_NAME, server.account.userForToken(token).userName);
        assertEquals("1-800-555-0101", SessionStore.getInstance().getVersionData().getOrganizationTelephoneNumber());
        // The login reply carries the seeded user's two activities.
        assertEquals(2, SessionStore.getInstance().getVersionData().getMyActivities().size());
        // CLEAR_TOP | SINGLE_TOP brings back the same home.
        assertEquals(MyEAPTestActivity.class.getName(), toHome.getComponent().getClassName());
        // newIntent followed by restart, start and resume replays how a stopped activity comes
        // back to the front with a new intent.
        MyEAPTestActivity home = homeScreen.newIntent(toHome).restart().start().resume().get();
        // Lets the tasks home starts on resume post their results before the views are checked.
        drainTasks();
        // The call button's text and the dial intent both use the organisation's number from the
        // login reply.
        assertEquals("Call 1-800-555-0101 (North America)", callButton(home).getText().toString());
        callButton(home).performClick();
        assertEquals("tel:1-800-555-0101", shadowOf(home).getNextStartedActivity().getDataString());
        TextView organisation = (TextView) home.findViewById(R.id.organization_title);
        assertEquals(View.VISIBLE, organisation.getVisibility());
        assertEquals("Northwind Traders", organisation.getText().toString());
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer row 2 now shows the logged-in title.
        String[] loggedIn = context.getResources().getStringArray(R.array.post_login_drawer_items_title);
        assertEquals(loggedIn[2], drawer.getAdapter().getItem(2));
    }

    @Test
    public void eachFailedLoginTellsWhyAndForgotPasswordIsOffered() {
        // An empty user name is caught on the device: the required-field message shows and no
        // login request is sent.
        LoginActivity login = submitLogin("", AccountRoutes.PASSWORD);
        assertEquals(context.getString(R.string.screen_reg_requiredField), waitForMessage());
        assertTrue(server.received(AccountRoutes.LOGIN).isEmpty());
        login.findViewById(R.id.login_forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Each row pairs the login result code given to a stub user with the message string the
        // screen must show for it.
        int[][] results = {{AccountRoutes.LOGIN_INVALID, R.string.login_invalid_credentials},
                {AccountRoutes.LOGIN_CHANGE_PASSWORD, R.string.login_change_password_required},
                {10, R.string.login_read_disclaimer}, {11, R.string.login_account_locked},
                {12, R.string.login_account_disabled}, {5, R.string.login_failed}};
        for (int[] result : results) {
            // Closes the dialog from the step before; on the first pass that is the required-field
            // dialog.
            pressOk();
            // Each code gets its own user, so the users do not collide. Only the LOGIN_INVALID
            // user is sent a wrong password, so for every other row the server's code alone
            // decides the message.
            server.account.addUser("user" + result[0] + "@example.com", "Secret123", result[0]);
            login = submitLogin("user" + result[0] + "@example.com",
                    result[0] == AccountRoutes.LOGIN_INVALID ? "wrong" : "Secret123");
            assertEquals("LoginResult " + result[0], context.getString(result[1]), waitForMessage());
            // A failed login starts no screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // After every failure, still no token is stored.
        assertNull(SessionStore.getInstance().getToken(context));
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndDropsADisabledCache() {
        // Caching is disabled in the stored general row, and a name is cached, so the logout has
        // something to drop.
        GeneralData row = new GeneralData();
        row.setDisclaimerViewed(true);
        row.setCacheDisabled(true);
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        db.updateInsertGeneral(row);
        db.close();
        UserCache cache = UserCache.getInstance(context);
        cache.setFirstName("Avery");
        cache.save(context);

        // Logging in first means home opens logged in, and drawer row 2 then leads to logout.
        logIn();
        String token = SessionStore.getInstance().getToken(context);
        ActivityController<MyEAPTestActivity> homeScreen = homeScreen();
        LogoutActivity logout = open(LogoutActivity.class, drawerRow(homeScreen.get(), 2));
        homeScreen.pause().stop();
        // The logout screen finishes itself once its work is done.
        waitFor("the logout", logout::isFinishing);
        // The logout finishes back to the same home, which dials the general number again.
        MyEAPTestActivity home = homeScreen.restart().start().resume().get();
        // After logout, the button dials the general number instead of the organisation's.
        assertEquals("Call 1-800-555-0199 (North America)", callButton(home).getText().toString());
        assertNull(SessionStore.getInstance().getToken(context));
        // The server no longer knows the token, so the session was ended there too.
        assertNull(server.account.userForToken(token));
        // The cached name is gone because caching was disabled in the stored row.
        assertNull(UserCache.getInstance(context).getFirstName());
    }

    @Test
    public void forgotPasswordChecksTheAddressThenAsksTheServer() {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, new Intent(context, ForgotPasswordActivity.class));
        // An address with no @ fails the local check, and no request reaches the server.
        type(forgot, R.id.email, "jordan.reyes");
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        assertEquals(context.getString(R.string.InvalidEmailAddress), waitForMessage());
        assertTrue(server.received(AccountRoutes.FORGOT_PASSWORD).isEmpty());

        pressOk();
        // An address the server does not know is refused with a message, and the screen stays
        // open.
        type(forgot, R.id.email, "nobody@example.com");
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        assertEquals(context.getString(R.string.ForgotPasswordFailed), waitForMessage());
        pressOk();
        assertTrue(!forgot.isFinishing());

        // For the seeded user the request succeeds: OK closes the screen and the server counts
        // exactly one reset.
        type(forgot, R.id.email, AccountRoutes.USER_NAME);
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        assertEquals(context.getString(R.string.ForgotPasswordMessage), waitForMessage());
        pressOk();
        assertTrue(forgot.isFinishing());
        assertEquals(1, server.account.user(AccountRoutes.USER_NAME).passwordResets);
    }

    private static Button callButton(MyEAPTestActivity home) {
        return (Button) home.findViewById(R.id.callButton);
    }
}

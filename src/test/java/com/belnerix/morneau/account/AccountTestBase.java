package com.belnerix.morneau.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;

import com.belnerix.morneau.activity.LoginActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;
import com.belnerix.morneau.testing.AppTestBase;
import com.belnerix.morneau.util.LanguageUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the account tests share: home and its drawer, the login screen, dialogs. */
abstract class AccountTestBase extends AppTestBase {

    @Before
    public void loggedOut() {
        SessionStore.getInstance().removeToken(context);
    }

    /** AsyncTasks run one after another: once this one has posted, those before it have too. */
    protected void drainTasks() {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitFor("the background tasks", () -> done[0]);
    }

    /** Home as a later launch opens it: with a stored general row, so no version check runs. */
    protected MyEAPTestActivity home() {
        return homeScreen().get();
    }

    /** Home as home() opens it, with the controller that moves it through its life. */
    protected ActivityController<MyEAPTestActivity> homeScreen() {
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        if (db.fetchGeneralData() == null) {
            GeneralData row = new GeneralData();
            row.setDisclaimerViewed(true);
            row.setLanguage(LanguageUtil.getLanguage());
            db.updateInsertGeneral(row);
        }
        db.close();
        ActivityController<MyEAPTestActivity> home = Robolectric.buildActivity(MyEAPTestActivity.class).setup();
        drainTasks();
        return home;
    }

    /** Taps a drawer row and returns the screen it starts. */
    protected static Intent drawerRow(MyEAPTestActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest dialog other than a progress dialog, or null. */
    protected static AlertDialog dialog() {
        Dialog latest = ShadowAlertDialog.getLatestDialog();
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing()
                ? (AlertDialog) latest : null;
    }

    /** Waits for a dialog and returns its message. */
    protected String waitForMessage() {
        waitFor("a dialog", () -> dialog() != null);
        return shadowOf(dialog()).getMessage().toString();
    }

    protected void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Logs in on the login screen and returns it; the result arrives later. */
    protected LoginActivity submitLogin(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, userName);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_submit_btn).performClick();
        return login;
    }

    /** Logs the seeded user in; home follows. */
    protected Intent logIn() {
        return waitForNextStarted(submitLogin(AccountRoutes.USER_NAME, AccountRoutes.PASSWORD));
    }

    protected void pressOk() {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}

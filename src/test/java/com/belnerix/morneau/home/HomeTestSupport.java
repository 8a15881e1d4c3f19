/*
 * Shared set-up for the home tests: before each test the session is logged out, dialogs are
 * cleared and a general row with push off is stored. Tests then call logIn, when they need a user,
 * before openHome builds home, since home reads the session as it starts. content and
 * clickDrawerRow let tests act on the drawer and read the resulting fragment.
 */
package com.belnerix.morneau.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belnerix.morneau.VersionParser;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.testing.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home screen set-up shared by the home area's tests: a stored general row, logged out. */
abstract class HomeTestSupport extends AppTestBase {

    @Before
    public void loggedOutWithStoredRow() {
        // Clears any token and version data a previous test left, so each test starts logged out.
        SessionStore.getInstance().removeToken(context);
        SessionStore.getInstance().setVersionData(new VersionData());
        ShadowAlertDialog.reset();
        // Push starts off; PushTest stores it on where it needs it.
        storeGeneralRow(false);
    }

    /** The row a later launch finds, with push on or off. */
    void storeGeneralRow(boolean receivePush) {
        // Reads the row from the no-argument overload, sets receivePush and stores it back.
        GeneralData row = storeGeneralRow();
        row.setReceivePush(receivePush);
        storeGeneralRow(row);
    }

    /** Logs in as WHLLoginTask does: the token and the VersionInfo the server gives for it. */
    void logIn(String token) throws Exception {
        // The server's version reply is parsed into the session's version data before the token is
        // set.
        VersionParser.parseJSON(SessionStore.getInstance().getVersionData(),
                server.content.versionInfo(token).toString());
        SessionStore.getInstance().setToken(token, context);
    }

    MyEAPTestActivity openHome(Intent intent) {
        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class, intent).setup().get();
        idle();
        return home;
    }

    MyEAPTestActivity openHome() {
        // The default launch carries an empty GeneralData under "data".
        return openHome(new Intent(context, MyEAPTestActivity.class).putExtra("data", new GeneralData()));
    }

    static Fragment content(MyEAPTestActivity home) {
        // Runs any committed but pending fragment replacement, so the lookup sees what a click
        // just opened.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void clickDrawerRow(MyEAPTestActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Clicks with no row view, passing the position as the item id too.
        drawer.performItemClick(null, position, position);
    }
}

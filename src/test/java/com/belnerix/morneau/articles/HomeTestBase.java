/*
 * Base for the article and service tests: a logged-out home screen, plus helpers that move from
 * screen to screen by clicking and following the Intent started.
 */
package com.belnerix.morneau.articles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.testing.AppTestBase;

import org.robolectric.Robolectric;

/** Starts home logged out and waits for its version check and content refresh. */
abstract class HomeTestBase extends AppTestBase {

    protected MyEAPTestActivity home() {
        // Removing the stored token makes home start as logged out. The helper returns once home
        // has started a new copy of itself, which the assertion checks.
        SessionStore.getInstance().removeToken(context);
        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class).setup().get();
        assertEquals(MyEAPTestActivity.class.getName(), waitForNextStarted(home).getComponent().getClassName());
        return home;
    }

    /** Clicks a row of the list and returns the Intent it started. */
    protected Intent clickRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(null, position, position);
        // idle runs queued work so a click listener's startActivity is recorded before the shadow
        // is asked.
        idle();
        // Returns null when the click started nothing; tests use that to assert a row only shows a
        // dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails on the wrong target before building, so a wrong row is reported as a wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

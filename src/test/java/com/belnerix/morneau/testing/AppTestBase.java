package com.belnerix.morneau.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.stub.StubServer;
import com.belnerix.morneau.util.LanguageUtil;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: a fresh stand-in server per test (the app is pointed at it),
 * analytics kept from sending, and helpers to wait for background tasks on the paused looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final long TIMEOUT_MS = 15000;

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(context).setDryRun(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores the general row a later launch finds: disclaimer read, registration done, so home
     * opens without the version check or the registration prompt. Returns it for changes.
     */
    protected GeneralData storeGeneralRow() {
        GeneralData row = new GeneralData();
        row.setDisclaimerViewed(true);
        row.setLanguage(LanguageUtil.getLanguage());
        row.setUserRegStatus(GeneralData.USER_REG_STATUS_COMPLETED);
        storeGeneralRow(row);
        return row;
    }

    protected void storeGeneralRow(GeneralData row) {
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        db.updateInsertGeneral(row);
        db.close();
    }

    /** Picks the spinner item whose SelectItem value is the given one, as a user would. */
    protected void select(View parent, int id, String value) {
        Spinner spinner = (Spinner) parent.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(((SelectItem) spinner.getItemAtPosition(i)).getValue())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail("no " + value + " to pick");
    }

    /** Runs what is queued on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("Interrupted waiting for " + what);
            }
        }
    }

    /** Waits for the activity to start another one and returns that Intent. */
    protected Intent waitForNextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(), new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}

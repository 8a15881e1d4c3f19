package com.belnerix.morneau.ecounselling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.belnerix.morneau.testing.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the e-counselling tests share: following screens and reading the alert a screen shows. */
public abstract class ECounsellingTestBase extends AppTestBase {

    @Before
    public void noDialogs() {
        ShadowDialog.reset();
    }

    static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The alert on top, when it is one other than a progress dialog; else null. */
    static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    /** Waits for an alert and returns its message. */
    String waitForAlert(String what) {
        waitFor(what, () -> alert() != null);
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    /** Waits for the screen the activity starts and creates it from that Intent. */
    Activity next(Activity from) {
        Intent intent = waitForNextStarted(from);
        try {
            Class<? extends Activity> screen = Class.forName(component(intent)).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

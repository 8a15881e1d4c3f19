/*
 * Covers push from registration to display. deliverToPushService takes the service Intent the app
 * started and runs GCMIntentService on it, after which the tests wait for the stub backend's
 * pushRegistrations and for the stored receivePush flag. The message test instead starts
 * GCMIntentService with a RECEIVE Intent, then checks the notification, the alert on the open
 * home, and the alert again when home is opened from the notification's Intent.
 */
package com.belnerix.morneau.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.belnerix.morneau.activity.GCMIntentService;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.NotificationSettingActivity;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.MessagesSharedPerferenceService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push (A14): GCM registration, the backend's dpns.php, and messages shown on home. */
public class PushTest extends HomeTestSupport {

    /** Hands the intent the app sent to the push service's GCMIntentService, as GCM would. */
    private void deliverToPushService() {
        Application app = (Application) context;
        // A one-element array lets the lambda keep the Intent it polled.
        final Intent[] started = new Intent[1];
        waitFor("a push service intent", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Flags 0 and start id 1: one plain start of the service.
        Robolectric.buildService(GCMIntentService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * Opens and closes the database on each call so that waitFor can poll the stored flag.
     */
    private boolean storedReceivePush() {
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        boolean push = db.fetchGeneralData().isReceivePush();
        db.close();
        return push;
    }

    private JSONObject registeredOnTheBackend() {
        // Exactly one registration must reach the backend.
        waitFor("dpns.php", () -> server.account.pushRegistrations.size() == 1);
        return server.account.pushRegistrations.get(0);
    }

    @Test
    public void homeRegistersForPushEvenAfterAFailedVersionCheck() throws Exception {
        // Push is stored on, so home registers when it starts.
        storeGeneralRow(true);
        // A failed version check opens home with "validateVersion" and no "data" extra.
        openHome(new Intent(context, MyEAPTestActivity.class).putExtra("validateVersion", true));
        deliverToPushService();
        JSONObject registration = registeredOnTheBackend();
        assertEquals(GCMRegistrar.getRegistrationId(context), registration.getString("token"));
        // Not empty, so the equality above is not met by two empty ids.
        assertFalse(registration.getString("token").isEmpty());
        assertTrue(storedReceivePush());
    }

    @Test
    public void aPushMessageIsStoredNotifiedAndShownOnHome() {
        MyEAPTestActivity home = openHome();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your session is booked");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The message appears as an alert on the home screen already open.
        waitFor("the message on home", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your session is booked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Cleared so the alert checked next can only come from reopening home.
        ShadowAlertDialog.reset();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your session is booked", shadowOf(notification).getContentText());
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(fromNotification.getBooleanExtra("fromPush", false));
        openHome(fromNotification);
        assertEquals("Your session is booked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Once shown, the message no longer waits in the stored messages.
        assertTrue(MessagesSharedPerferenceService.getMessages(context).isEmpty());
    }

    @Test
    public void notificationSettingCheckBoxRegistersAndUnregisters() throws Exception {
        Activity settings = Robolectric.buildActivity(NotificationSettingActivity.class,
                new Intent(context, NotificationSettingActivity.class)).setup().get();
        CheckBox box = (CheckBox) settings.findViewById(R.id.check_box);
        // Unchecked, matching the push-off row stored before each test.
        assertFalse(box.isChecked());

        box.setChecked(true);
        deliverToPushService();
        String token = registeredOnTheBackend().getString("token");
        assertEquals(GCMRegistrar.getRegistrationId(context), token);
        waitFor("push stored as on", this::storedReceivePush);

        box.setChecked(false);
        deliverToPushService();
        // Unchecking unregisters, which empties the registration id.
        waitFor("the GCM registration dropped", () -> GCMRegistrar.getRegistrationId(context).isEmpty());
        waitFor("push stored as off", () -> !storedReceivePush());
    }
}

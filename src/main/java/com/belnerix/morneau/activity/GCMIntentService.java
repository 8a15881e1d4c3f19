/*
 * Handles push messaging callbacks: a new registration id is forwarded to PushRegisterService, and
 * each incoming message is saved, posted as a notification and shown on screen. Errors are shown
 * as a message, with a separate text when the device account is missing. Tapping the notification
 * opens the test activity with a flag saying it came from a push.
 */
package com.belnerix.morneau.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.MessagesSharedPerferenceService;
import com.belnerix.morneau.services.PushRegisterService;
import com.belnerix.morneau.util.ScreenUtil;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		PushRegisterService.register(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// getStringExtra returns null when the message has no "message" extra, and that null is
		// passed on as it is.
		String message = intent.getStringExtra("message");
		//Save the message
		MessagesSharedPerferenceService.saveMesage(context, message);
		//generate notification
		generateNotification(context, message);
		ScreenUtil.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		if ("ACCOUNT_MISSING".equalsIgnoreCase(errorId)) {
			ScreenUtil.displayMessage(context, getResources().getString(R.string.account_missing_error));
		} else {
			ScreenUtil.displayMessage(context, getResources().getString(R.string.push_service_error));
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Defers to the base class, so its default decision on retrying applies.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		long when = System.currentTimeMillis();
		String title = context.getString(R.string.app_name);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notification_icon)
		.setContentTitle(title)
		.setWhen(when)
		.setContentText(message);
		// The "fromPush" extra tells the opened activity that it was started from the
		// notification.
		Intent notificationIntent = new Intent(context, MyEAPTestActivity.class);
		notificationIntent.putExtra("fromPush", true);
		// The task stack builder gives the pending intent a back stack built from the intents
		// added to it.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(notificationIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent is
		// reused and its extras are replaced.
		PendingIntent resultPendingIntent =
			    stackBuilder.getPendingIntent(
			        0,
			        PendingIntent.FLAG_UPDATE_CURRENT
			    );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		mNotificationManager.notify(0, mBuilder.build());
	}
}

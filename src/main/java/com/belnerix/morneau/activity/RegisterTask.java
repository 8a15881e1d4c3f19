/*
 * Sends an existing GCM registration id to the backend off the main thread, and drops the GCM
 * registration as well when the backend does not accept it. When the task finishes it clears the
 * activity's mRegisterTask field on the main thread.
 */
package com.belnerix.morneau.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.belnerix.morneau.services.PushRegisterService;

class RegisterTask extends AsyncTask<Void, Void, Void> {

	final Context context;
	final NotificationSettingActivity activity;
	final String regId;

	RegisterTask(NotificationSettingActivity activity, String regId,
			Context context) {
		this.activity = activity;
		this.regId = regId;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		boolean registered = PushRegisterService.register(regId);

		if (!registered) {
			GCMRegistrar.unregister(context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.mRegisterTask = null;
	}

}

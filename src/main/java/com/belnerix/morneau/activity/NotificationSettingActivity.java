/*
 * Lets the user turn push notifications on or off with a checkbox, and keeps the GCM registration
 * and the backend preference in step with that choice. The starting state comes from the
 * GeneralData extra: if push is wanted, the GCM registration path runs; otherwise the unregister
 * path runs. receivePush holds the current choice, and the checkbox, the menu method and register
 * all read it.
 */
package com.belnerix.morneau.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gcm.GCMRegistrar;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.RegisterPushTask;

public class NotificationSettingActivity extends BaseActivity {

	AsyncTask<Void, Void, Void> mRegisterTask;
	private boolean receivePush = false;
	GeneralData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are already set while the base
		// class's onCreate runs.
		enableBackButton = true;
		title = getResources().getString(R.string.notificationSetting);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_notification);
		this.data = (GeneralData) getIntent().getSerializableExtra("data");
		// A missing extra counts as push off, so opening the screen without data also sends push
		// off to the backend.
		if (data != null && data.isReceivePush()) {
			registerPushHelper();
		} else {
			unregister();
		}

		CheckBox checkBox = (CheckBox) findViewById(R.id.check_box);
		// The state is set before the listener is attached, so the initial value triggers no
		// logging and no register call.
		checkBox.setChecked(receivePush);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					LoggingTask logger = new LoggingTask();
					logger.execute(new String[] { "On", "Notification",
							LoggingTask.LOGGING_URL });
					register();
				} else {
					LoggingTask logger = new LoggingTask();
					logger.execute(new String[] { "Off", "Notification",
							LoggingTask.LOGGING_URL });
					unregister();
				}
			}
		});
	}

	/**
	 * Shows exactly one of the register and unregister items, chosen by receivePush.
	 */
	public boolean onPrepareOptionsMenu(Menu menu, MenuInflater inflater) {
		if (receivePush) {
			menu.findItem(R.id.menu_default_screen_register).setVisible(false);
			menu.findItem(R.id.menu_default_screen_unregister).setVisible(true);
		} else {
			menu.findItem(R.id.menu_default_screen_register).setVisible(true);
			menu.findItem(R.id.menu_default_screen_unregister).setVisible(false);
		}
		return true;
	}

	private void registerPushHelper() {
		// The flag is set first, so it stays true even when the GCM checks below fail and the
		// method returns early.
		receivePush = true;

		// A device or manifest without GCM support stops registration with GCM here.
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
		} catch (UnsupportedOperationException | IllegalStateException e) {
			return;
		}

		final String regId = GCMRegistrar.getRegistrationId(this);
		// With no GCM registration yet, the id arrives later in GCMIntentService.onRegistered.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else if (!GCMRegistrar.isRegisteredOnServer(this)) {
			mRegisterTask = new RegisterTask(this, regId, this);
			mRegisterTask.execute(null, null, null);
		}
	}

	/**
	 * Stores that push is wanted, then registers with GCM, as MyEAPTestActivity does.
	 */
	private void register() {
		// Does nothing when push is already on, so a repeated check neither resends the preference
		// nor registers again.
		if (!receivePush) {
			RegisterPushTask task = new RegisterPushTask(this, true);
			task.execute();
			registerPushHelper();
		}
	}

	/**
	 * Stores that push is off, then drops the GCM registration when the backend does not hold it.
	 */
	private void unregister() {
		RegisterPushTask task = new RegisterPushTask(this, false);
		task.execute();
		// Cleared at once, before the RegisterPushTask finishes.
		receivePush = false;

		final String regId = GCMRegistrar.getRegistrationId(this);
		if (!regId.equals("") && !GCMRegistrar.isRegisteredOnServer(this)) {
			GCMRegistrar.unregister(this);
		}
	}
}

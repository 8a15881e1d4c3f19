/*
 * Launch screen that sets its layout, starts the shared tracker and runs a general-data fetch
 * task, passing the activity in both arguments. generalDataFetched handles the result. If the data
 * exists and the disclaimer has been viewed, it shows a version-check message and starts version
 * validation. Otherwise, including when no data came back, it opens the disclaimer screen.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.FetchGeneralDataTask;
import com.belnerix.morneau.task.ValidateVersionTask;
import com.belnerix.morneau.util.TrackerStore;

/**
 * Splash screen that is displayed when the application is launched
 * 
 */
public class SplashActivity extends BaseStartUpActivity {

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_splash);
		TrackerStore.getInstance().initTracker( this );

		FetchGeneralDataTask task = new FetchGeneralDataTask(this, this);
		task.execute();
	}

	/**
	 * @see com.belnerix.morneau.activity.BaseStartUpActivity#generalDataFetched(com.belnerix.morneau.data.GeneralData)
	 */
	@Override
	public void generalDataFetched(GeneralData data) {

		// Kept in the field this class inherits, so the version check below and later start-up
		// steps work on the same object.
		generalData = data;

		if (generalData != null && generalData.isDisclaimerViewed()) {

			// validate version of the application.
			TextView messageView = (TextView) this.findViewById(R.id.screen_splash_msg);
			messageView.setText(this.getResources().getString(R.string.screen_splash_version));

			ValidateVersionTask task = new ValidateVersionTask(this, this, generalData);
			task.execute();

		} else {

			Intent intent = new Intent(this, DisclaimerActivity.class);
			// NO_HISTORY drops the disclaimer from the back stack once the user leaves it, and
			// CLEAR_TOP finishes any activities above an existing instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}

	}

}

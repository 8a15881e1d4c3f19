/*
 * Shows the app's version name on the about screen and records the visit through LoggingTask.
 */
package com.belnerix.morneau.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

/**
 * About Screen: what the app is, and its version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity reads title and enableBackButton inside super.onCreate, so both must be set
		// first.
		title = getString(R.string.about_us);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_about);

		// Starts empty, so the label still formats if the package lookup throws.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the running package is always found
		}
		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText(getString(R.string.about_version, version));

		LoggingTask logger = new LoggingTask();
		logger.execute("About", "Help", LoggingTask.LOGGING_URL);
	}
}

package com.belnerix.morneau.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import com.belnerix.morneau.myeapallianz.R;

/**
 * Base of the app's screens. Subclasses set title and enableBackButton before super.onCreate: the
 * title goes on the action bar, and the back button shows home-as-up, which closes the screen.
 */
public class BaseActivity extends Activity {

	protected String title;
	protected boolean enableBackButton = false;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (title != null) {
				actionBar.setTitle(title);
			}
			actionBar.setDisplayHomeAsUpEnabled(enableBackButton);
			actionBar.setHomeButtonEnabled(enableBackButton);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (enableBackButton && item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the progress dialog; a dialog already showing is kept, so calls never stack.
	 */
	public void showProgress() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.screen_splash_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Dismisses the progress dialog, if one shows.
	 */
	public void removeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}

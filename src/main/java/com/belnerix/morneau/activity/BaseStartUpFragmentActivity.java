/*
 * Runs the same start-up flow as BaseStartUpActivity for a FragmentActivity: version check, an
 * optional article fetch, then opening MyEAPTestActivity. Unlike that class, it sends no
 * validateVersion extra, and the failed-validation path opens the main screen without any data
 * extra. updates is set only by a successful versionValidated, and checkArticleVersions relies on
 * it.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belnerix.morneau.AppStartUpAsyncDelegate;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.Updates;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.FetchArticlesTask;

public class BaseStartUpFragmentActivity extends FragmentActivity implements AppStartUpAsyncDelegate {
	protected GeneralData generalData;
	protected Updates updates;
	protected ProgressDialog pd = null;

	/**
	 * Null-safe because pd may never have been created before a callback leads away from this
	 * screen.
	 */
	public void dismissPd() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void generalDataFetched(GeneralData generalData) {
	}

	@Override
	public void versionValidated(ResultData resultData) {
		TextView view = (TextView) findViewById(R.id.screen_splash_msg);
		if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {
			updates = (Updates) resultData.getData();
			// On a major update, OK dismisses the dialogs and sends the user to the home screen;
			// on a minor update, OK runs the article check.
			if (updates.isMajorUpdate()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dismissPd();
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				alertDialog.setMessage(getResources().getString(R.string.major_applicaiton_update));
				alertDialog.show();
			} else if (updates.isMinorUpdate()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkArticleVersions();
					}
				});
				alertDialog.setMessage(getResources().getString(R.string.minor_application_update));
				alertDialog.show();
			} else {
				checkArticleVersions();
			}
		} else {
			// Validation failure still lets the user in once OK is pressed, but the intent carries
			// no general data.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dismissPd();
					Intent intent = new Intent(BaseStartUpFragmentActivity.this, MyEAPTestActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			alertDialog.setMessage(getResources().getString(R.string.version_validation_error));
			alertDialog.show();
		}
	}

	public void checkArticleVersions() {
		// Banner or help changes start FetchArticlesTask, whose completion arrives in
		// articlesUpdated with this activity as delegate; with neither, the main screen opens
		// straight away with the generalData field.
		if (updates.isBannerUpdate() || updates.isHelpUpdate()) {
			FetchArticlesTask task = new FetchArticlesTask(this, this);
			task.execute(updates);
		} else {
			dismissPd();
			Intent intent = new Intent(this, MyEAPTestActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("data", generalData);
			startActivity(intent);
		}
	}

	@Override
	public void articlesUpdated(ResultData resultData) {
		dismissPd();
		// The next screen receives the data from the task result, not the generalData field.
		GeneralData data = (GeneralData) resultData.getData();
		Intent intent = new Intent(BaseStartUpFragmentActivity.this, MyEAPTestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("data", data);
		startActivity(intent);
	}
}

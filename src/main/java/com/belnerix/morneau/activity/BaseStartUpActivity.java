/*
 * Handles the start-up callbacks of the app version check. A successful check leads either to an
 * update alert or to an article check, which may fetch updated articles before MyEAPTestActivity
 * is opened with the general data. The updates field is set in versionValidated and read later by
 * checkArticleVersions, so that method expects a successful validation first. The progress dialog
 * pd, if a subclass set it, is dismissed here just before leaving for the next screen or the home
 * screen.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.belnerix.morneau.AppStartUpAsyncDelegate;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.Updates;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.FetchArticlesTask;

public class BaseStartUpActivity extends Activity implements AppStartUpAsyncDelegate {
	protected GeneralData generalData;
	protected Updates updates;
	protected ProgressDialog pd = null;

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
			// A major update stops progress: its OK button sends the user to the home screen,
			// while a minor update's OK continues to the article check.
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
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dismissPd();
					Intent intent = new Intent(BaseStartUpActivity.this, MyEAPTestActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// On failed validation the app still opens, passing the generalData field and
					// validateVersion true just as the success paths do.
					intent.putExtra("data", generalData);
					intent.putExtra("validateVersion", true);
					startActivity(intent);
				}
			});
			alertDialog.setMessage(getResources().getString(R.string.version_validation_error));
			alertDialog.show();
		}
	}

	public void checkArticleVersions() {
		// When banners or help changed, FetchArticlesTask runs with this activity as both context
		// and delegate, and the flow continues in articlesUpdated; otherwise the main screen opens
		// at once.
		if (updates.isBannerUpdate() || updates.isHelpUpdate()) {
			FetchArticlesTask task = new FetchArticlesTask(this, this);
			task.execute(updates);
		} else {
			dismissPd();
			Intent intent = new Intent(this, MyEAPTestActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("data", generalData);
			intent.putExtra("validateVersion", true);
			startActivity(intent);
		}
	}

	@Override
	public void articlesUpdated(ResultData resultData) {
		dismissPd();
		// The general data comes from the task result rather than the generalData field, so
		// whatever the task produced is what the next screen receives.
		GeneralData data = (GeneralData) resultData.getData();
		Intent intent = new Intent(BaseStartUpActivity.this, MyEAPTestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("data", data);
		intent.putExtra("validateVersion", true);
		startActivity(intent);
	}
}

/*
 * Lets a logged-in user change their password. The button first checks the three fields, then
 * starts ChangePasswordTask and shows the progress dialog. The task posts the locale, the session
 * token and the old and new passwords as JSON off the main thread. It turns the reply into a
 * ResultData code, and onPostExecute hands that code to changePasswordComplete on the main thread.
 * That method removes the progress dialog and shows a success or failure dialog.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change Password Screen: posts the current and the new password of the logged-in user.
 */
public class ChangePasswordActivity extends BaseActivity {
	private EditText mCurrentPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getString(R.string.change_password_title);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_change_password);
		mCurrentPassword = (EditText) findViewById(R.id.change_password_current);
		mNewPassword = (EditText) findViewById(R.id.change_password_new);
		mConfirmPassword = (EditText) findViewById(R.id.change_password_confirm);
		Button changeBtn = (Button) findViewById(R.id.change_password_btn);
		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// validate shows its own alert when it fails, so nothing else happens here.
				if (validate()) {
					ChangePasswordTask task = new ChangePasswordTask(ChangePasswordActivity.this);
					// Order matters: doInBackground sends args[0] as OldPassword and args[1] as
					// NewPassword.
					task.execute(mCurrentPassword.getText().toString(), mNewPassword.getText().toString());
					// Removed in changePasswordComplete, whatever the outcome.
					showProgress();
				}
			}
		});
	}

	/**
	 * All fields filled and the new password typed twice alike; otherwise an error is shown.
	 */
	private boolean validate() {
		String current = mCurrentPassword.getText().toString();
		String password = mNewPassword.getText().toString();
		// Only current and new are checked for emptiness. If the confirmation is empty and the new
		// password is not, the match check below catches it.
		if (TextUtils.isEmpty(current) || TextUtils.isEmpty(password)) {
			ScreenUtil.displayAlert(this, getString(R.string.screen_reg_requiredField));
			return false;
		}
		// The comparison is exact and case-sensitive, so "Abc" and "abc" do not match.
		if (!password.equals(mConfirmPassword.getText().toString())) {
			ScreenUtil.displayAlert(this, getString(R.string.screen_reg_step3_passwordMatch_msg));
			return false;
		}
		return true;
	}

	/**
	 * An inner class, so it keeps a reference to the activity and can call changePasswordComplete
	 * from onPostExecute.
	 */
	private class ChangePasswordTask extends AsyncTask<String, Void, ResultData> {
		private Context context;

		public ChangePasswordTask(Context context) {
			this.context = context;
		}

		@Override
		protected ResultData doInBackground(String... args) {
			ResultData result = new ResultData();
			String url = "https://eap-service.example/WHLService/ChangePassword";
			try {
				JSONObject postData = new JSONObject();
				postData.put("Locale", LanguageUtil.getLanguage().toLowerCase());
				postData.put("Token", SessionStore.getInstance().getToken(context));
				postData.put("OldPassword", args[0]);
				postData.put("NewPassword", args[1]);
				ResponseData respData = HTTPServices.executeHttpPostJSON(StandardHttpContext.getHttpContext(), url, postData);
				JSONObject o = new JSONObject(respData.getData());
				// Only Status 1 counts as success. Any other value, such as 0, gives ERROR, which
				// the screen shows as a plain failure.
				if (o.getInt("Status") == 1) {
					result.setResult(ResultData.SUCCESSFUL);
				} else {
					result.setResult(ResultData.ERROR);
				}
			} catch (JSONException e) {
				// A reply that is not JSON or has no Status lands here. The next catch turns any
				// other failure, such as the connection, into ERROR_CONNECTING. Because
				// JSONException is caught first, parse errors are never reported as connection
				// errors.
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
			} catch (Exception e) {
				result.setResult(ResultData.ERROR_CONNECTING);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultData result) {
			// onPostExecute runs on the main thread, so the dialogs can be built there.
			changePasswordComplete(result);
		}
	}

	/**
	 * Success closes the screen once OK is pressed; any other result shows the failure message.
	 */
	private void changePasswordComplete(ResultData result) {
		// Runs before either dialog, so the progress dialog never stays up behind the result.
		removeProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (ResultData.SUCCESSFUL.equals(result.getResult())) {
			builder.setTitle(getString(R.string.SUCCESS));
			builder.setMessage(getString(R.string.change_password_success));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			builder.setTitle(getString(R.string.ERROR));
			builder.setMessage(getString(R.string.change_password_failed));
			// With no listener, OK just dismisses the dialog and the user can try again.
			builder.setPositiveButton(getString(R.string.ok), null);
		}
		builder.create().show();
	}
}

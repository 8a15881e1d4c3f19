/*
 * Login screen. The button requires both fields, then runs WHLLoginTask and shows progress until
 * LoginTaskComplete reports back. On success, the user returns to the existing home screen and
 * this screen is cleared. Each failure code maps to its own alert, and an ERROR result is split
 * further by its LoginResult. A link opens ForgotPasswordActivity, and each visit is logged.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnerix.morneau.LoginAsyncDelegate;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.WHLLoginTask;
import com.belnerix.morneau.util.ScreenUtil;

/**
 * Login Screen. WHLLoginTask stores the token and the version info; a successful login returns to
 * the home screen, any other result shows its message.
 */
public class LoginActivity extends BaseActivity implements LoginAsyncDelegate {
	/*user name*/
	private EditText mUsername;
	/*password*/
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which puts them on the action bar.
		title = getString(R.string.login_title);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_login);
		mUsername = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);

		Button loginBtn = (Button) findViewById(R.id.login_submit_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String username = mUsername.getText().toString();
				String password = mPassword.getText().toString();
				// Both fields are required; an empty one stops here, before any request is made.
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					ScreenUtil.displayAlert(LoginActivity.this, getString(R.string.screen_reg_requiredField));
					return;
				}
				// The activity is handed in twice; it is also the delegate whose LoginTaskComplete
				// receives the result.
				WHLLoginTask task = new WHLLoginTask(LoginActivity.this, LoginActivity.this);
				task.execute(username, password);
				// Removed in LoginTaskComplete, whatever the outcome.
				showProgress();
			}
		});

		TextView forgotPassword = (TextView) findViewById(R.id.login_forgot_password);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});

		LoggingTask logger = new LoggingTask();
		logger.execute("Login", "Home", LoggingTask.LOGGING_URL);
	}

	@Override
	public void LoginTaskComplete(ResultData resultData) {
		removeProgress();
		String result = resultData.getResult();
		if (ResultData.SUCCESSFUL.equals(result)) {
			// Home shows the logged-in drawer and the organization when it resumes.
			Intent intent = new Intent(this, MyEAPTestActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a running home screen and closes the screens above
			// it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (ResultData.ERROR.equals(result)) {
			// ERROR is the only result whose data is read here; that data is cast to a LoginResult
			// to choose the message.
			ScreenUtil.displayAlert(this, getString(loginResultMessage((ResultData.LoginResult) resultData.getData())));
		} else if (ResultData.ERROR_PARSING_RESPONSE.equals(result)) {
			// A reply that could not be parsed gets a processing message. Every other code falls
			// to the connection message.
			ScreenUtil.displayAlert(this, getString(R.string.general_msg_connecting_to_server_processing_error));
		} else {
			ScreenUtil.displayAlert(this, getString(R.string.general_msg_connecting_to_server_error));
		}
	}

	/**
	 * The message for a LoginResult other than SUCCESSFUL.
	 */
	private int loginResultMessage(ResultData.LoginResult loginResult) {
		// SUCCESSFUL and any value not listed here fall to the generic login_failed message.
		switch (loginResult) {
			case USERNAME_PASSWORD_IS_NOT_VALID:
				return R.string.login_invalid_credentials;
			case CHANGE_PASSWORD:
				return R.string.login_change_password_required;
			case READ_DISCLAIMER:
				return R.string.login_read_disclaimer;
			case LOCKED:
				return R.string.login_account_locked;
			case DISABLED:
				return R.string.login_account_disabled;
			default:
				return R.string.login_failed;
		}
	}
}

/*
 * Registration form that prefills name, email and company from the user cache and lets the user
 * submit, defer or decline. Submitting runs verifyFields first, then logs the action and sends a
 * JSON object of the fields plus device details through a submit task. taskComplete handles the
 * reply: on success it marks registration completed, saves the general data and caches the entered
 * fields; on failure it shows the server's reason. The remind and decline buttons reset the status
 * count, record their status and save before closing. The fromProfile extra turns the second
 * button into a plain cancel, hides decline and lets back close the screen.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.task.SaveGeneralDataTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for user entry of the registration data
 * 
 */
public class StartUpUserInfoActivity extends OnlineToolsBaseActivity implements
		GenericWithDataAsyncDelegate {

	/**
	 * Data object for the screen
	 */
	GeneralData generalData;
	/**
	 * True when the caller passed fromProfile; it changes the button set and whether the back key
	 * is honoured.
	 */
	private boolean fromProfile;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_start_up_user_info);

		// Fill the fields from the cache
		UserCache cache = UserCache.getInstance(this);
		
		EditText firstNameField = (EditText) findViewById(R.id.first_name);
		firstNameField.setText(cache.getFirstName());
		
		EditText lastNameField = (EditText) findViewById(R.id.last_name);
		lastNameField.setText(cache.getLastName());
		
		EditText emailField = (EditText) findViewById(R.id.emailAddress);
		emailField.setText(cache.getEmail());
		
		EditText companyField = (EditText) findViewById(R.id.company);
		companyField.setText(cache.getCompany());
		
		// Resize the window when the soft keyboard is shown
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Get the data object and store it locally
		Intent intent = this.getIntent();
		// Taken from the caller. Remind, decline and a successful submit all modify and save this
		// object, so it must be present.
		generalData = (GeneralData) intent.getSerializableExtra("data");
		fromProfile = intent.getBooleanExtra("fromProfile", false);

		Button iAgreeButton = (Button) findViewById(R.id.iAgree);
		iAgreeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// verifyFields returns true when an error was found, so the form is sent only when
				// it returns false.
				if (!verifyFields()) {

					// Exceptions raised while logging or building the request end in the empty
					// catch below, and the form stays open.
					try {
						LoggingTask loggerT=new LoggingTask();
						loggerT.execute(new String[]{"SubmitEmail","EmailCapture",LoggingTask.LOGGING_URL});
						
						submitForm();

					} catch (Exception e) {
					}

				}
			}
		});

		Button optionButton = (Button) findViewById(R.id.remindMe);
		// Set the button appropriately depending on the view
		if (fromProfile) {

			// Opened from the profile, this button logs a cancel and closes without touching the
			// general data.
			optionButton.setText(this.getResString(R.string.cancel_all));

			optionButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					LoggingTask loggerT=new LoggingTask();
					loggerT.execute(new String[]{"Cancel","EmailCapture",LoggingTask.LOGGING_URL});
					
					finish();

				}
			});

		} else {

			optionButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					LoggingTask loggerT=new LoggingTask();
					loggerT.execute(new String[]{"RemindMeLater","EmailCapture",LoggingTask.LOGGING_URL});
					
					// save data
					generalData.setUserRegStatusCount(0);
					// The count is reset to 0 before the remind-me status is recorded. The save
					// runs as a task and finish() follows at once, without waiting for it.
					generalData.setUserRegStatus(GeneralData.USER_REG_STATUS_REMIND_ME);

					SaveGeneralDataTask task = new SaveGeneralDataTask(
							StartUpUserInfoActivity.this, generalData);
					task.execute();

					finish();

				}
			});

		}

		
		optionButton = (Button) findViewById(R.id.dontAskAgainBtm);
		
		// The don't ask again button is hidden when opened from the profile
		if (fromProfile){
			// INVISIBLE hides the button but keeps its space in the layout; the listener below is
			// still attached.
			optionButton.setVisibility(Button.INVISIBLE);
		}
		
		optionButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				LoggingTask loggerT=new LoggingTask();
				loggerT.execute(new String[]{"DeclineEmail","EmailCapture",LoggingTask.LOGGING_URL});
				
				// save data
				generalData.setUserRegStatusCount(0);
				generalData.setUserRegStatus(GeneralData.USER_REG_STATUS_DECLINE);
				SaveGeneralDataTask task = new SaveGeneralDataTask(
						StartUpUserInfoActivity.this, generalData);
				task.execute();

				finish();

			}
		});

	}

	/**
	 * @see com.belnerix.morneau.activity.OnlineToolsBaseActivity#verifyFields()
	 */
	@Override
	public boolean verifyFields() {

		// make sure that required fields are captured by the user
		boolean foundError = false;
		// Only these three fields are required; company and location are not. The loop keeps going
		// after a failure, so each of the three gets its verifyField check.
		int[] ids = { R.id.first_name, R.id.last_name, R.id.emailAddress };
		for (int id : ids) {
			if (!verifyField(id, R.string.field_required)) {
				foundError = true;
			}
		}

		if (foundError) {
			displayAlert(this.getResString(R.string.fill_in_fields));
		}

		// Returns true when at least one field failed, which is the reverse of a "valid" flag.
		return foundError;
	}

	/**
	 * @see com.belnerix.morneau.activity.OnlineToolsBaseActivity#submitForm()
	 */
	@Override
	public boolean submitForm() throws Exception {

		JSONObject o = new JSONObject();
		o.put("FirstName", this.getValue(R.id.first_name));
		o.put("EmailAddress", this.getValue(R.id.emailAddress));
		o.put("LastName", this.getValue(R.id.last_name));
		o.put("CompanyName", this.getValue(R.id.company));
		o.put("Location", this.getValue(R.id.location));

		// Device model, OS release and the localized language code go out with the user fields,
		// and appversion is fixed at "1.0".
		o.put("devicetype", android.os.Build.MODEL.toString());
		o.put("appversion", "1.0");
		o.put("osversion", android.os.Build.VERSION.RELEASE);
		o.put("language", this.getString(R.string.online_access_lanugage_code));
		o.put("osname", "Android");

		// The activity is passed in both the first and second arguments, followed by the fixed
		// endpoint.
		OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
				this, this, "https://push.service.example/test/dc/dc.php");
		task.execute(o);

		// Returns true as soon as the task is started, before the server has answered.
		return true;
	}

	/**
	 * @see com.belnerix.morneau.activity.OnlineToolsBaseActivity#startNextActivit()
	 */
	@Override
	public void startNextActivit() {

	}

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before registration the back key is consumed, so the user has to choose one of the
		// buttons; opened from the profile, the key behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && !fromProfile) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	

	/**
	 * @see com.belnerix.morneau.GenericWithDataAsyncDelegate#taskComplete(com.belnerix.morneau.data.ResultData)
	 */
	public void taskComplete(ResultData data) {

		// if the call failed.
		if (data == null
				|| ResultData.ERROR_CONNECTING
						.equalsIgnoreCase(data.getResult())) {

			// A null result or a connection error shows a generic alert and leaves the form open
			// for another try.
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));

		} else {

			JSONObject o = (JSONObject) data.getData();

			try {

				// A missing success key or a value of the wrong type throws JSONException, which
				// ends in the catch below.
				if (o.getBoolean("success")) {

					this.generalData.setUserRegStatusCount(0);
					generalData.setUserRegStatus(GeneralData.USER_REG_STATUS_COMPLETED);
					SaveGeneralDataTask saveTask = new SaveGeneralDataTask(this,
							generalData);
					saveTask.execute();

					// save the user entered fields
					UserCache cache = UserCache.getInstance(this);

					// The cache is updated only after the server accepted the submission, so these
					// values prefill the form next time; location is not cached.
					EditText firstNameField = (EditText) findViewById(R.id.first_name);
					cache.setFirstName(firstNameField.getText().toString());

					EditText lastNameField = (EditText) findViewById(R.id.last_name);
					cache.setLastName(lastNameField.getText().toString());

					EditText emailField = (EditText) findViewById(R.id.emailAddress);
					cache.setEmail(emailField.getText().toString());

					EditText companyField = (EditText) findViewById(R.id.company);
					cache.setCompany(companyField.getText().toString());

					cache.save(this);

					// Proceed or exit
					finish();

				} else {

					// getJSONObject and getString throw when the key is absent, so a reply with no
					// errors object or no reason shows the generic processing error instead.
					JSONObject errors = o.getJSONObject("errors");

					String msg = null;

					if (errors != null) {
						msg = errors.getString("reason");
					}

					displayAlert(msg);
				}

			} catch (JSONException e) {
				displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
		}

	}

}

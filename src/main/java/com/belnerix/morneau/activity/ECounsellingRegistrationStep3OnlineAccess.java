/*
 * Online-access variant of the registration step that creates an e-counselling user through a JSON
 * service instead of the HTML form. verifyFields marks every empty required field, then checks
 * username, password and email rules in order. submitForm builds a JSON object from the screen and
 * the shared OnlineAccessUser organisation id and sends it with OnlineToolsGeneralSubmitTask.
 * taskComplete reads the JSON reply, reports taken email or username, and on success saves the
 * user's name and email in the OnlineAccessUser singleton and opens OnlineToolsStep7Activity with
 * the returned issue list.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECounsellingRegistrationStep3OnlineAccess extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

	/**
	 * Endpoint that submitForm posts the new user's JSON to.
	 */
	public static String URL = "https://onlineaccess.portal.example/OnlineService/SaveECUser";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is assigned before super.onCreate, so it is already set when the base onCreate
		// runs.
		title = getResString(R.string.screen_reg_step3_title);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_e_counselling_register_step3_online_access);

		Button btm = (Button) findViewById(R.id.reg_step3_next_btm);
		btm.setOnClickListener(this.nextListner);

		Button cancelBtm = (Button) findViewById(R.id.reg_step3_cancel_btm);
		cancelBtm.setOnClickListener(this.cancelListener);

		// Add options to ComboBox
		Spinner spinner = (Spinner) findViewById(R.id.reg_step3_securityQuestion);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.screen_reg_step3_securityQuestionOptions,
				android.R.layout.simple_spinner_item);

		// A multi-line drop-down item layout is used so long question texts show in full in the
		// open list.
		adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);

		spinner.setAdapter(adapter);

		TextView tv = (TextView) this.findViewById(R.id.reg_step3_userGuide);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ECounsellingRegistrationStep3OnlineAccess.this, ECounsellingRegistrationUserGuide.class);
				ECounsellingRegistrationStep3OnlineAccess.this.startActivity(intent);
			}
		});
		LoggingTask logging = new LoggingTask();
		logging.execute(new String[] { "Home", "OAEcounsellingRegistration", LoggingTask.LOGGING_URL });
	}

	@Override
	public boolean verifyFields() {

		boolean result = false;
		boolean failedRequiredField = false;
		int[] values = { R.id.reg_step3_username, R.id.reg_step3_password, R.id.reg_step3_passwordAgain, R.id.reg_step3_securityQuestion,
				R.id.reg_step3_Answer, R.id.reg_step3_emailAddress, R.id.reg_step3_emailAddressConfirm, R.id.reg_step3_first_name, R.id.reg_step3_last_name };

		// The loop does not stop at the first failure, so verifyField runs for all nine fields
		// before one general alert is shown.
		for (int value : values) {
			if (!verifyField(value, R.string.online_access_required_field)) {
				failedRequiredField = true;
			}
		}

		if (failedRequiredField) {
			displayAlert(this.getResString(R.string.screen_reg_requiredField));
			// failedRequiredField is true here, so result is false.
			result = !failedRequiredField;
		} else if (!checkUsername(((EditText) findViewById(R.id.reg_step3_username)).getText().toString())) {
			// do nothing
		} else if (!(((EditText) findViewById(R.id.reg_step3_password)).getText().toString()).equals(((EditText) findViewById(R.id.reg_step3_passwordAgain))
				.getText().toString())) {
			displayAlert(getResources().getString(R.string.screen_reg_step3_passwordMatch_msg));
		} else if (!checkPassword(((EditText) findViewById(R.id.reg_step3_password)).getText().toString())) {
			// do nothing
		} else if (!((EditText) findViewById(R.id.reg_step3_emailAddress)).getText().toString()
				.equalsIgnoreCase(((EditText) findViewById(R.id.reg_step3_emailAddressConfirm)).getText().toString())) {
			displayAlert(getResources().getString(R.string.screen_reg_step3_emailAddressMatch_msg));
		} else {
			result = true;
		}

		return result;
	}

	public boolean checkUsername(String userName) {

		boolean result = false;

		if (userName.length() < 6) {
			displayAlert(getResources().getString(R.string.passwordUsernameMinCharacter));
		} else {
			Pattern pattern = Pattern.compile("[[a-z][A-Z][0-9][\\.\\-\\_\\@]&&[^\\^]]*");
			Matcher matcher = pattern.matcher(userName);
			if (matcher.matches()) {
				result = true;
			} else {
				displayAlert(getResources().getString(R.string.passwordIncorrectSyntax));
			}
		}
		return result;
	}

	public boolean checkPassword(String password) {
		boolean result = false;

		if (password.length() < 6) {
			displayAlert(getResources().getString(R.string.passwordUsernameMinCharacter));
		} else {
			Pattern pattern = Pattern.compile("[[a-z][A-Z][0-9][\\.\\-\\_\\@]&&[^\\^]]*");
			Matcher matcher = pattern.matcher(password);
			if (matcher.matches()) {
				result = true;
			} else {
				displayAlert(getResources().getString(R.string.passwordIncorrectSyntax));
			}
		}
		return result;
	}

	@Override
	public void startNextActivit() {

	}

	@Override
	public boolean submitForm() throws Exception {
		JSONObject object = new JSONObject();
		object.put("Answer", this.getValue(R.id.reg_step3_Answer));
		object.put("EmailAddress", this.getValue(R.id.reg_step3_emailAddress));
		object.put("FirstName", this.getValue(R.id.reg_step3_first_name));
		object.put("Language", this.getResString(R.string.online_access_lanugage_code));
		object.put("LastName", this.getValue(R.id.reg_step3_last_name));
		object.put("Login", this.getValue(R.id.reg_step3_username));
		// The organisation id comes from the OnlineAccessUser singleton, which must be filled
		// before this screen submits.
		object.put("OrgId", OnlineAccessUser.getInstance().getOrganizationId());
		object.put("Password", this.getValue(R.id.reg_step3_password));
		// The question id is the spinner's zero-based position, or -1 when getDropDownValue finds
		// no selection.
		object.put("SelectedQuestionId", this.getDropDownValue(R.id.reg_step3_securityQuestion));

		OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL);
		task.execute(new JSONObject[] { object });
		// The outcome is handled asynchronously in taskComplete.
		return false;
	}

	protected int getDropDownValue(int componentID) {
		View view = findViewById(componentID);
		// Returns -1 when the id does not refer to a Spinner; a Spinner with nothing selected also
		// reports -1.
		int response = -1;
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			response = spinner.getSelectedItemPosition();
		}

		return response;
	}

	@Override
	public void taskComplete(ResultData data) {
		// A null result or a connection error both end in the processing error alert.
		if (data != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(data.getResult())) {
			try {
				JSONObject object = (JSONObject) data.getData();

				// Any missing key or wrong type in the reply throws, and the catch below shows the
				// processing error alert.
				int status = object.getInt("Status");
				if (status != 1) {
					displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
				} else {
					boolean errorFound = false;
					int msgIndex = 0;
					String msg = null;

					// Taken-email and taken-username messages are joined with a newline, so when
					// both flags are true the alert shows both lines.
					if (object.getBoolean("EmailTaken")) {
						errorFound = true;
						if (msgIndex == 0) {
							msg = getResString(R.string.online_access_email_taken);
						} else {
							msg = msg + "\n" + getResString(R.string.online_access_email_taken);
						}
					}

					if (object.getBoolean("UsernameTake")) {
						errorFound = true;
						if (msg == null) {
							msg = getResString(R.string.online_access_username_taken);
						} else {
							msg = msg + "\n" + getResString(R.string.online_access_username_taken);
						}
					}

					if (errorFound) {
						displayAlert(msg);
					} else if (!object.getBoolean("UserCreated")) {
						displayAlert(this.getResString(R.string.online_access_error_creating_account));
					} else {

						JSONArray array = object.getJSONObject("IssueModel").getJSONArray("IssuesForDisplay");
						OnlineToolsListData[] listSubIssue = new OnlineToolsListData[array.length()];
						for (int i = 0; i < array.length(); i++) {
							// The response variable is reused for each array element, so the
							// top-level reply is no longer reachable after this loop.
							object = array.getJSONObject(i);
							OnlineToolsListData row = new OnlineToolsListData();
							row.setDescription(object.getString("Description"));
							row.setTitle(object.getString("Title"));
							row.setKey(object.getString("Key"));

							listSubIssue[i] = row;
						}

						OnlineAccessUser user = OnlineAccessUser.getInstance();
						// The user's contact details are saved from the form fields, not from the
						// reply, for later online-tools screens.
						user.setEmail(this.getValue(R.id.reg_step3_emailAddress));
						user.setFirstName(this.getValue(R.id.reg_step3_first_name));
						user.setLastName(this.getValue(R.id.reg_step3_last_name));

						Intent intent = new Intent(this, OnlineToolsStep7Activity.class);
						// The issues are passed as an array of OnlineToolsListData under "data",
						// in the server's order.
						intent.putExtra("data", listSubIssue);

						startActivity(intent);
					}
				}
			} catch (Exception e) {
				displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
		} else {
			displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
		}
	}

}

/*
 * Third step of the e-counselling registration, which collects the login, password, security
 * question and answer, and email address. validate checks the fields in a fixed order and stops at
 * the first failure, updateSaveModel copies the inputs into the shared Registration model, and
 * submitForm posts them as form data through RegistrationTask to the model's URL.
 * RegistrationTaskComplete reads the returned HTML: a step 4 marker yields the case and client ids
 * stored on the model before moving on, while an error marker yields a message pulled out by
 * parseValueFromHiddenFieldErrorMsg. The username and password rules are both at least six
 * characters drawn from letters, digits, period, hyphen, underscore and at sign.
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

import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.RegistrationTask;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration screen that creates the login account and security details, then hands the
 * server-issued ids to step 4.
 */
public class ECounsellingRegistrationStep3 extends ECounsellingRegistrationBase {

	/**
	 * This is the entry method for step 3 of the registration process.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_e_counselling_register_step3);
		setCancelButton(R.id.reg_step3_cancel_btm);
		Button btm = (Button) findViewById(R.id.reg_step3_next_btm);
		btm.setOnClickListener(listener);
		model = (Registration) getIntent().getSerializableExtra("data");

		// Set next activity.
		nextIntent = new Intent(this, ECounsellingRegistrationStep4.class);

		// Add options to ComboBox
		Spinner spinner = (Spinner) findViewById(R.id.reg_step3_securityQuestion);
		// Spinner options come from a string array resource, so the selected position is the index
		// later sent as the security question.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.screen_reg_step3_securityQuestionOptions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		TextView tv = (TextView) this.findViewById(R.id.reg_step3_userGuide);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ECounsellingRegistrationStep3.this, ECounsellingRegistrationUserGuide.class);
				ECounsellingRegistrationStep3.this.startActivity(intent);
			}
		});

		LoggingTask task = new LoggingTask();
		task.execute(new String[] { "step2", "EcounsellingRegistration", LoggingTask.LOGGING_URL });
	}

	@Override
	public boolean validate() {
		// Each check in the chain runs only if the ones before it passed, so the user sees one
		// problem at a time; result becomes true only when every check passes.
		boolean result = false;
		// Check required fields
		if (!checkField(findViewById(R.id.reg_step3_username))) {
		} else if (!checkUsername(((EditText) findViewById(R.id.reg_step3_username)).getText().toString())) {
		} else if (!checkField(findViewById(R.id.reg_step3_password))) {
		} else if (!checkField(findViewById(R.id.reg_step3_passwordAgain))) {
		} else if (!(((EditText) findViewById(R.id.reg_step3_password)).getText().toString()).equals(((EditText) findViewById(R.id.reg_step3_passwordAgain))
				.getText().toString())) {
			displayAlert(getResources().getString(R.string.screen_reg_step3_passwordMatch_msg));
		} else if (!checkPassword(((EditText) findViewById(R.id.reg_step3_password)).getText().toString())) {
		} else if (!checkField(findViewById(R.id.reg_step3_securityQuestion))) {
		} else if (!checkField(findViewById(R.id.reg_step3_Answer))) {
		} else if (!checkField(findViewById(R.id.reg_step3_emailAddress))) {
		} else {
			EditText editText = (EditText) findViewById(R.id.reg_step3_emailAddress);
			if (!checkEmailAddress(editText.getText().toString())) {
			} else if (!checkField(findViewById(R.id.reg_step3_emailAddressConfirm))) {
			} else {
				editText = (EditText) findViewById(R.id.reg_step3_emailAddressConfirm);
				if (!checkEmailAddress(editText.getText().toString())) {
				} else if (!((EditText) findViewById(R.id.reg_step3_emailAddress)).getText().toString()
						.equalsIgnoreCase(((EditText) findViewById(R.id.reg_step3_emailAddressConfirm)).getText().toString())) {
					displayAlert(getResources().getString(R.string.screen_reg_step3_emailAddressMatch_msg));
				} else {
					result = true;
				}
			}
		}

		return result;
	}

	public boolean checkUsername(String userName) {

		boolean result = false;

		// Rejects names shorter than six characters, e.g. "abc12" (5) fails while "john.d" (6)
		// goes on to the pattern test.
		if (userName.length() < 6) {
			displayAlert(getResources().getString(R.string.passwordUsernameMinCharacter));
		} else {
			// The whole name must consist of letters, digits, period, hyphen, underscore or at
			// sign, so "john_d@x" passes and "john d" fails on the space.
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

		// Same length and character rules as the username, each showing its own alert on failure,
		// e.g. "pass word" fails on the space.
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
	public boolean submitForm() {

		// Form fields are those the server's step 3 form expects; the table grows past its initial
		// capacity as entries are added.
		Hashtable<String, String> formData = new Hashtable<String, String>(2);
		formData.put("action", "ec__STEP3");
		// The organisation is sent in lower case whatever case the model holds.
		formData.put("ec__org", model.getCompanyName().toLowerCase());
		formData.put("ec__username", model.getLogin());
		formData.put("ec__password", model.getPassword());
		formData.put("ec__password1", model.getPasswordAgain());
		// The stored question index picks the matching entry of QUESTION_CHOICES_HTML, so the
		// spinner order and that array must line up.
		formData.put("ec__security_question", "" + QUESTION_CHOICES_HTML[model.getSecretQuestion()]);
		formData.put("ec__security_answer", model.getAnswer());
		formData.put("ec__email", model.getEmailAddress());
		formData.put("ec__email2", model.getEmailAddressAgain());
		formData.put("ec__agree", "Yes");
		RegistrationTask task = new RegistrationTask(ECounsellingRegistrationStep3.this, ECounsellingRegistrationStep3.this, formData);
		// The request goes to the URL held in the model, and its outcome arrives in
		// RegistrationTaskComplete.
		task.execute(new String[] { model.getUrl() });
		return true;
	}

	@Override
	public void updateSaveModel() {
		model.setAnswer(getFieldValue(R.id.reg_step3_Answer));
		model.setSecretQuestion(getDropDownValue(R.id.reg_step3_securityQuestion));
		model.setEmailAddress(getFieldValue(R.id.reg_step3_emailAddress));
		model.setEmailAddressAgain(getFieldValue(R.id.reg_step3_emailAddressConfirm));
		// Only the login is trimmed; the password is stored exactly as typed, leading and trailing
		// spaces included.
		model.setLogin(getFieldValue(R.id.reg_step3_username).trim());
		model.setPassword(getFieldValue(R.id.reg_step3_password));
		model.setPasswordAgain(getFieldValue(R.id.reg_step3_passwordAgain));
	}

	@Override
	public void RegistrationTaskComplete(ResultData resultData) {
		if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {
			// Parse the returned HTML content.
			String responseStr = (String) resultData.getData();

			String step4Marker = "ec__STEP4";
			// The step 4 marker means the account was accepted; the case and client ids from the
			// hidden fields must be on the model before step 4 starts.
			if (responseStr.indexOf(step4Marker) != -1) {
				String caseId = parseValueFromHiddenField("ec__case_id", responseStr);
				String clientId = parseValueFromHiddenField("ec__client_id", responseStr);
				model.setCaseId(caseId);
				model.setClientId(clientId);
				nextActivity();
			} else if (responseStr.indexOf("msg_err") != -1) {
				// When the error text cannot be extracted, the username-taken message is shown
				// instead.
				String errMsg = parseValueFromHiddenFieldErrorMsg("msg_err", responseStr);
				if (errMsg == null) {
					errMsg = getResources().getString(R.string.username_already_taken);
				}
				displayAlert(errMsg);
			} else {
				displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
			}
		} else if (ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData.getResult())) {
			displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_error));
		} else {
			displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
		}
	}

	/**
	 * This method is used to parse the error message of Registration task
	 */
	protected static String parseValueFromHiddenFieldErrorMsg(String name, String response) {
		// Finds the field name, then the word "value" after it, then whichever quote character
		// comes first from there as the opening quote.
		int start = response.indexOf(name);
		start = response.indexOf("value", start + name.length());
		int location1 = response.indexOf("\"", start);
		int location2 = response.indexOf("\'", start);
		// Math.min is used only when both quote kinds were found, because a missing one is -1 and
		// would otherwise win the minimum.
		if (location2 == -1) {
			start = location1;
		} else if (location1 == -1) {
			start = location2;
		} else {
			start = Math.min(location1, location2);
		}

		// The search starts after the opening quote so that quote is not taken as the closing one.
		// The closing quote must be followed by " />". If no quote or no such end is found, the
		// result is null.
		location1 = response.indexOf("\" />", start + 1);
		location2 = response.indexOf("\' />", start + 1);

		int end = 0;
		if (location2 == -1) {
			end = location1;
		} else if (location1 == -1) {
			end = location2;
		} else {
			end = Math.min(location1, location2);
		}

		// For a response holding name="msg_err" value="Bad user" />, start is the quote before
		// "Bad" and end the quote before " />", giving "Bad user".
		if (start == -1 || end == -1) {
			return null;
		}
		return response.substring(start + 1, end);
	}

}

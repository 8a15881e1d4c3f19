/*
 * Collects the sixth e-counselling registration page: two free-text answers and two yes/no
 * questions, where a yes answer unlocks a follow-up text box. The Registration model arrives in
 * the launching intent's "data" extra. updateSaveModel copies the screen into that model, validate
 * checks the inputs, and submitForm posts the model's answers through RegistrationTask. The task's
 * reply reaches RegistrationTaskComplete, which moves on to ECounsellingRegistrationStep7 only
 * when the server response contains the expected markers.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.RegistrationTask;

import java.util.Hashtable;

public class ECounsellingRegistrationStep6 extends
		ECounsellingRegistrationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_e_counselling_register_step6);

		setCancelButton(R.id.reg_step6_cancel_btm);
		Button btm = (Button) findViewById(R.id.reg_step6_next_btm);
		btm.setOnClickListener(listener);

		// updateSaveModel later writes into this same object, so values this screen never edits,
		// such as those posted as ec__q4, ec__q6 and ec__q7, are sent exactly as received.
		model = (Registration) getIntent().getSerializableExtra("data");
		nextIntent = new Intent(this,
				ECounsellingRegistrationStep7.class);

		// Set up the radio button and the corresponding text box
		EditText et = (EditText)findViewById(R.id.reg_step6_question3Yes);
		// The follow-up box starts disabled and only checking question 3's first radio button
		// enables it. Unchecking that button clears the text, so an old explanation does not
		// survive a switch to the other answer.
		et.setEnabled(false);
		RadioButton rb = (RadioButton)findViewById(R.id.reg_step6_question3_RB_1);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				EditText et = (EditText)findViewById(R.id.reg_step6_question3Yes);
				if (isChecked)
				{
					et.setEnabled(true);
				}
				else
				{
					// Disable and clear
					et.setText("");
					et.setEnabled(false);
				}
			}
		});
		et = (EditText)findViewById(R.id.reg_step6_question5Yes);
		et.setEnabled(false);
		rb = (RadioButton)findViewById(R.id.reg_step6_question5_RB_1);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				EditText et = (EditText)findViewById(R.id.reg_step6_question5Yes);
				if (isChecked)
				{
					et.setEnabled(true);
				}
				else
				{
					// Disable and clear
					et.setText("");
					et.setEnabled(false);
				}
				
			}
		});

		LoggingTask task = new LoggingTask();
		task.execute("step5", "EcounsellingRegistration",
				LoggingTask.LOGGING_URL);

	}

	@Override
	public boolean validate() {
		boolean valid = false;
		if (checkField(findViewById(R.id.reg_step6_question1))
				&& checkField(findViewById(R.id.reg_step6_question2))
				&& checkField(findViewById(R.id.reg_step6_question3_RG)))
		{
			// If they say yes, check the text box
			RadioGroup rg = (RadioGroup)findViewById(R.id.reg_step6_question3_RG);
			// The follow-up box is checked only when the group's first button is the chosen one.
			// For example, picking the other option passes here even with the box empty, because
			// the left side of the || is already true.
			if (rg.getCheckedRadioButtonId() != R.id.reg_step6_question3_RB_1 || checkField(findViewById(R.id.reg_step6_question3Yes)))
			{
				if (checkField(findViewById(R.id.reg_step6_question5_RG)))
				{
					// If they say yes, check the text box
					RadioGroup rg1 = (RadioGroup)findViewById(R.id.reg_step6_question5_RG);
					if (rg1.getCheckedRadioButtonId() != R.id.reg_step6_question5_RB_1 || checkField(findViewById(R.id.reg_step6_question5Yes)))
					{
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	@Override
	public boolean submitForm() {
		// Hashtable rejects null values, so every model getter used below must return a non-null
		// string, or put throws NullPointerException.
		Hashtable<String, String> postData = new Hashtable<String, String>(2);
		postData.put("action", "ec__STEP6");
		postData.put("ec__q1", model.getWaysAddressYourIssue());
		postData.put("ec__q2", model.getLifeChanged());
		// The flags are sent as the strings "Yes" and "No", and the matching explanation is sent
		// blank when the answer is No, whatever the model holds.
		postData.put("ec__q3", model.isLastTwoWeeksFeelingDown() ? "Yes" : "No");
		postData.put("ec__q3a", model.isLastTwoWeeksFeelingDown() ? model.getWhyFeelingDown() : "");
		postData.put("ec__q4", model.getInterestsPleasures());
		postData.put("ec__q5", model.isExperienceViolence() ? "Yes" : "No");
		postData.put("ec__q5a", model.isExperienceViolence() ? model.getElaborateViolence() : "");
		postData.put("ec__q6", model.getProfessionalHelpReceived());
		postData.put("ec__q7", model.getPersonalHistory());
		postData.put("ec__client_id", model.getClientId());
		postData.put("ec__case_id", model.getCaseId());
		
		// The activity is handed to the task, which is how the reply reaches
		// RegistrationTaskComplete. Returning true means only that the request was started, not
		// that it succeeded.
		RegistrationTask task = new RegistrationTask(this, this, postData);
		task.execute(model.getUrl());
		
		return true;
	}

	@Override
	public void updateSaveModel() {

		model.setWaysAddressYourIssue(getFieldValue(R.id.reg_step6_question1));
		model.setLifeChanged(getFieldValue(R.id.reg_step6_question2));
		boolean answeredYes = getRadioButtonValue(R.id.reg_step6_question3_RB_1);
		model.setLastTwoWeeksFeelingDown(answeredYes);
		// followUp is reset to empty before each question, so a No answer stores an empty
		// explanation instead of the previous question's text.
		String followUp = "";
		if (answeredYes)
		{
			followUp = getFieldValue(R.id.reg_step6_question3Yes);
		}
		model.setWhyFeelingDown(followUp);
		answeredYes = getRadioButtonValue(R.id.reg_step6_question5_RB_1);
		followUp = "";
		if (answeredYes)
		{
			followUp = getFieldValue(R.id.reg_step6_question5Yes);
		}
		model.setExperienceViolence(answeredYes);
		model.setElaborateViolence(followUp);
		
	}

	@Override
	public void RegistrationTaskComplete(ResultData resultData) {
		if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {
			String responseStr = (String)resultData.getData();
			// The step succeeded if the response leads on to the login action
			String urlMarker = "register.asp?s=";
			String loginMarker = "'ec__LOGIN'";
			// The login marker must come after the URL marker. For
			// "...register.asp?s=9...'ec__LOGIN'...", start is found and the second search from
			// start succeeds, so nextActivity runs. If 'ec__LOGIN' appears only before
			// register.asp?s=, the search returns -1 and the processing-error alert shows.
			int start = responseStr.indexOf(urlMarker);
			if (start != -1 && responseStr.indexOf(loginMarker, start) != -1)
			{
				nextActivity();
			}
			else
			{
				displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
			}
		}
		else if (ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData.getResult())) {
			displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_error));
		}
		else {
			displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
		}
	}

}

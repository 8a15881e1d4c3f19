/*
 * Clinical assessment form for e-counselling registration. Five yes/no radio groups each reveal a
 * follow-up text field and its label when their first button is chosen, and clear and hide it
 * otherwise. verifyFields requires a first message, an answer in every group and text in each
 * visible follow-up. submitForm builds a JSON object from the answers and posts it asynchronously.
 * taskComplete opens the next registration step only when the reply's Status is 1.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONObject;

public class OnlineToolsStep12EC extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {
	/**
	 * This is the endpoint that submitForm hands to the submit task.
	 */
	private static String URL = "https://portal.counselling.example/OnlineService/ClinicalAssessment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = this.getResources().getString(R.string.screen_name_assessment);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_online_tools_step12_ec);

		// Each listener below follows one rule: the _RB_1 button enables and shows the matching
		// ...Yes field and its label, and any other choice clears, disables and hides both with
		// GONE. The numbering differs between groups and labels: question3, 2, 6, 4 and 5 pair
		// with step12_question1 to 5, in that order.
		RadioGroup rg = (RadioGroup) findViewById(R.id.reg_step6_question3_RG);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				EditText et = (EditText) findViewById(R.id.reg_step6_question3Yes);
				TextView tv = (TextView) findViewById(R.id.step12_question1);
			
				if (checkedId == R.id.reg_step6_question3_RB_1) {
					et.setEnabled(true);
					et.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				} else {
					// Clearing the text here means that switching back to yes shows an empty field
					// rather than the earlier answer.
					et.setText("");
					et.setEnabled(false);
					et.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}
			}
		});
		
		rg = (RadioGroup) findViewById(R.id.reg_step6_question2_RG);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				EditText et = (EditText) findViewById(R.id.reg_step6_question2Yes);
				TextView tv = (TextView) findViewById(R.id.step12_question2);
				if (checkedId == R.id.reg_step6_question2_RB_1)  {
					et.setEnabled(true);
					et.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				} else {
					et.setText("");
					et.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					et.setEnabled(false);
				}
			}
		});
		
		rg = (RadioGroup) findViewById(R.id.reg_step6_question6_RG);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				EditText et = (EditText) findViewById(R.id.reg_step6_question6Yes);
				TextView tv = (TextView) findViewById(R.id.step12_question3);
				if (checkedId == R.id.reg_step6_question6_RB_1) {
					et.setEnabled(true);
					et.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				} else {
					et.setText("");
					et.setEnabled(false);
					et.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}
			}
		});
		
		rg = (RadioGroup) findViewById(R.id.reg_step6_question4_RG);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				EditText et = (EditText) findViewById(R.id.reg_step6_question4Yes);
				TextView tv = (TextView) findViewById(R.id.step12_question4);
				if (checkedId == R.id.reg_step6_question4_RB_1) {
					et.setEnabled(true);
					et.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				} else {
					et.setText("");
					et.setEnabled(false);
					et.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}
			}
		});
		
		rg = (RadioGroup) findViewById(R.id.reg_step6_question5_RG);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				EditText et = (EditText) findViewById(R.id.reg_step6_question5Yes);
				TextView tv = (TextView) findViewById(R.id.step12_question5);
				if (checkedId == R.id.reg_step6_question5_RB_1) {
					et.setEnabled(true);
					et.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				} else {
					et.setText("");
					et.setEnabled(false);
					et.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}
			}
		});
		connectNavigationButtons();

		LoggingTask lt = new LoggingTask();
		lt.execute(new String[] { "ClinicalAssessment", "OAEcounsellingRegistration",LoggingTask.LOGGING_URL });
	}
	
	@Override
	public boolean verifyFields() {
		// returnBool and err are always changed together, so they hold the same value; err only
		// decides whether the single alert is shown.
		boolean returnBool = true;
		boolean err = false;
		
		int[] viewsToCheck = new int[] { R.id.online_tools_step12_firstMsg, R.id.reg_step6_question3_RG, R.id.reg_step6_question2_RG, R.id.reg_step6_question6_RG, R.id.reg_step6_question4_RG, R.id.reg_step6_question5_RG };
		// The loop does not stop at the first failure, so every required view is passed to
		// verifyField before the result is decided.
		for (int viewId : viewsToCheck) {
			if (!verifyField(viewId, R.string.online_access_required_field)) {
				returnBool = false;
				err = true;
			}
		}
		
		viewsToCheck = new int[] { R.id.reg_step6_question3Yes, R.id.reg_step6_question2Yes, R.id.reg_step6_question6Yes, R.id.reg_step6_question4Yes, R.id.reg_step6_question5Yes };
		for (int viewId : viewsToCheck) {
			EditText et = (EditText) findViewById(viewId);
			// A follow-up field is required only while visible, which is when its group's first
			// button is checked. A hidden field is skipped even if it is empty.
			if (et.getVisibility() == View.VISIBLE)
				if (!verifyField(viewId, R.string.online_access_required_field)) {
					returnBool = false;
					err = true;
				}
		}
		
		if (err) {
			// One general alert covers the whole form and is shown once, however many fields
			// failed.
			displayAlert(this.getResString(R.string.screen_reg_requiredField));
		}
		
		return returnBool;
	}
	
	@Override
	public boolean submitForm() throws Exception {
		
		JSONObject data = new JSONObject();
		// Each answer is sent as a boolean that is true only when the _RB_1 button is checked.
		// Both an unanswered group and the second button therefore give false.
		data.put("TwoWeeksBeenDown", ((RadioButton) findViewById(R.id.reg_step6_question3_RB_1)).isChecked());
		// The description key is added only for a yes answer, so a no answer sends the flag
		// without any ...Description field.
		if (((RadioButton) findViewById(R.id.reg_step6_question3_RB_1)).isChecked()) 
			data.put("TwoWeeksBeenDownDescription", getValue(R.id.reg_step6_question3Yes));
		
		data.put("ExperienceViolence", ((RadioButton) findViewById(R.id.reg_step6_question2_RB_1)).isChecked());
		if (((RadioButton) findViewById(R.id.reg_step6_question2_RB_1)).isChecked()) 
			data.put("ExperienceViolenceDescription", getValue(R.id.reg_step6_question2Yes));
		
		data.put("ReceivedHelp", ((RadioButton) findViewById(R.id.reg_step6_question6_RB_1)).isChecked());
		if (((RadioButton) findViewById(R.id.reg_step6_question6_RB_1)).isChecked()) 
			data.put("ReceivedHelpDescription", getValue(R.id.reg_step6_question6Yes));
		
		data.put("ResoucesHelpedInPast", ((RadioButton) findViewById(R.id.reg_step6_question4_RB_1)).isChecked());
		if (((RadioButton) findViewById(R.id.reg_step6_question4_RB_1)).isChecked()) 
			data.put("ResoucesHelpedInPastDescription", getValue(R.id.reg_step6_question4Yes));
		
		data.put("DoingDifferent", ((RadioButton) findViewById(R.id.reg_step6_question5_RB_1)).isChecked());
		if (((RadioButton) findViewById(R.id.reg_step6_question5_RB_1)).isChecked()) 
			data.put("DoingDifferentDescription", getValue(R.id.reg_step6_question5Yes));
		
		// This answer comes from a radio button outside the five groups, and verifyFields does not
		// check it.
		data.put("ReceiveNotification", ((RadioButton) findViewById(R.id.reg_step6_emailNotification_RB_1)).isChecked());
		
		data.put("Message", getValue(R.id.online_tools_step12_firstMsg));
		
		// The server reply comes back through taskComplete, which this class implements as the
		// delegate.
		OnlineToolsGeneralSubmitTask ptt = new OnlineToolsGeneralSubmitTask(this, this, URL);
		ptt.execute(data);
		// Returns false right after starting the request, because the outcome is not known yet;
		// navigation happens in taskComplete.
		return false;
	}
	
	@Override
	public void taskComplete(ResultData data) {
		// A missing result, a non-success result and missing data all lead to the same
		// processing-error alert as a server refusal.
		if ((data.getResult() != null) && (data.getResult() == ResultData.SUCCESSFUL)  && (data.getData() != null)) {
			try {
				JSONObject jo = (JSONObject) data.getData();
				// Status 1 means the answers were accepted. Any other status, a reply that is not
				// a JSONObject, or a missing Status key ends in a processing-error alert.
				if (jo.getInt("Status") == 1) {
					Intent intent = new Intent(this, ECounsellingRegistrationStep7.class);
					startActivity(intent);
				} else {
					displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
				}
			} catch (Exception e) {
				displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
		} else {
			displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
		}
	}

	@Override
	public void startNextActivit() {
		
	}
}

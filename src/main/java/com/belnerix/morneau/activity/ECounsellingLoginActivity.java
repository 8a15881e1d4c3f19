/*
 * Signs a user in to eCounselling in two stages. The button handler checks that both fields are
 * filled, then posts them as JSON to the verification endpoint through
 * OnlineToolsGeneralSubmitTask. taskComplete reads "Status" and "LoginResult" from the reply, and
 * from those either starts a LoginTask, offers registration, resumes registration or shows an
 * account error. LoginTaskComplete handles the second stage: on success it stores the MailBox in
 * MailBoxStore and opens MessagesActivity for a result. Each stage reads the username and password
 * from the fields again, so stage two sends whatever the fields hold when the first reply arrives.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.LoginAsyncDelegate;
import com.belnerix.morneau.MailBoxStore;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.LoginTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONObject;

public class ECounsellingLoginActivity extends Activity implements LoginAsyncDelegate,GenericWithDataAsyncDelegate{
	static final int DIALOG_PROGRESS = 0;
	/**
	 * Endpoint for the first-stage verification, handed to a new submit task on every button
	 * press.
	 */
	static private String URL = "https://eap-service.example/OnlineService/VerifyECUser";
	ProgressDialog pd = null;

	/**
	 * Builds a dialog only for DIALOG_PROGRESS; any other id falls through the switch and returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle( "Loading...");
			progress.setMessage("Loading fidp..."); 
			dialog = progress;
			break;

		}
		return dialog;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_e_counselling_login);

		Button btm = (Button) findViewById(R.id.e_counselling_login_btm);
		btm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				EditText usernameField = (EditText)findViewById(R.id.e_counselling_login_username);
				Editable usernameText = usernameField.getText();
				final String username = usernameText.toString();
				
				EditText passwordField = (EditText)findViewById(R.id.e_counselling_login_password);
				String password = passwordField.getText().toString();

				// Either field empty shows the required-field alert and sends no request.
				if(StringUtil.isNullorEmpty(password) || StringUtil.isNullorEmpty(username)){
					displayAlert(R.string.screen_reg_requiredField);
					
				}else{
				
				// The catch covers failures while building the JSON or starting the task; server
				// and network outcomes come back later through a callback, not here.
				try{
					JSONObject json = new JSONObject();
					json.put("Password", password);
					json.put("Username", username);

					OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(ECounsellingLoginActivity.this, ECounsellingLoginActivity.this, URL);
					task.execute(json);
				}catch(Exception e){
					displayAlert(R.string.general_msg_connecting_to_server_error);
				}
			}
			}});

	}

	private void displayAlert(int id){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} });
		alertDialog.setMessage(getResources().getString(id));
		alertDialog.show();
	}

	/**
	 * finishActivity(1) finishes an activity this one started with request code 1, the code
	 * LoginTaskComplete uses for MessagesActivity; it runs whenever any returning screen sets
	 * result code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1)
			finishActivity(1);
	}

	/**
	 * Second-stage callback: on success the data is cast to MailBox and stored in the shared
	 * MailBoxStore before MessagesActivity is started with request code 1, the code
	 * onActivityResult checks.
	 */
	@Override
	public void LoginTaskComplete(ResultData resultData) {
		if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {
			final MailBox mailbox = (MailBox) resultData.getData();
			MailBoxStore.getInstance().setMailBox(mailbox);		
			Intent intent = new Intent(ECounsellingLoginActivity.this, MessagesActivity.class);
			startActivityForResult(intent, 1);

		}else{

			// The failure message is chosen from four result codes; a result matching none of them
			// still shows the dialog, but with only the "OK" button and no message.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				} });
			if(ResultData.USERNAME_OR_PASSWORD_WRONG.equalsIgnoreCase(resultData.getResult())){
				alertDialog.setMessage(getResources().getString(R.string.screen_e_counselling_login_username_password_wrong));
			}else if(ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData.getResult())){
				alertDialog.setMessage(getResources().getString(R.string.general_msg_connecting_to_server_error));
			}else if(ResultData.REGISTRATION_REQUIRED.equalsIgnoreCase(resultData.getResult())){
				alertDialog.setMessage(getResources().getString(R.string.screen_e_counselling_login_registration_required));
			}else if (ResultData.ERROR_PARSING_RESPONSE.equalsIgnoreCase(resultData.getResult())) {
				alertDialog.setMessage(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
			}
			alertDialog.show();
		}


	}

	/**
	 * First-stage callback. A null result or ERROR_CONNECTING shows the processing-error text, not
	 * the connecting-error text. A non-JSONObject payload or a missing "Status" or "LoginResult"
	 * key throws and reaches the catch, which shows the same alert.
	 */
	public void taskComplete(ResultData data){
		if (data==null || ResultData.ERROR_CONNECTING.equalsIgnoreCase(data.getResult())) {
			displayAlert(R.string.general_msg_connecting_to_server_processing_error);
		}else{
			try{
				JSONObject json = (JSONObject)data.getData();

				// Only Status 1 goes on to read LoginResult; any other status stops with an alert.
				if(json.getInt("Status")!=1){
					displayAlert(R.string.general_msg_connecting_to_server_processing_error);
				}else{
					EditText usernameField = (EditText)findViewById(R.id.e_counselling_login_username);
					Editable usernameText = usernameField.getText();
					final String username = usernameText.toString();
					
					EditText passwordField = (EditText)findViewById(R.id.e_counselling_login_password);
					String password = passwordField.getText().toString();
					int loginResponse = json.getInt("LoginResult");
					// 1 or 2 start LoginTask with the current field values, which leads to
					// LoginTaskComplete; 3 logs and asks about registering; 4 logs and opens
					// OnlineToolsStep12EC; 5 or 6 show the account error; any other value does
					// nothing and shows no alert.
					switch(loginResponse){
					case 1:
					case 2:
						// regular login
						LoginTask task = new LoginTask(ECounsellingLoginActivity.this, ECounsellingLoginActivity.this);
						task.execute(username, password);
						break;
					case 3:
						// no open case: offer the eCounselling registration
						LoggingTask openCaseLogger = new LoggingTask();
						openCaseLogger.execute("OpenNewCase", "OAEcounsellingRegistration", LoggingTask.LOGGING_URL);

						noOpenCases();
						break;
					case 4:
						// resume the registration
						LoggingTask resumeLogger = new LoggingTask();
						resumeLogger.execute("ResumeRegistration", "OAEcounsellingRegistration", LoggingTask.LOGGING_URL);
						
						Intent intent = new Intent(ECounsellingLoginActivity.this, OnlineToolsStep12EC.class);
						startActivity(intent);
						break;
					case 5:
					case 6:
						displayAlert(R.string.online_access_ec_account_error);
						break;
					}
				}
			}catch (Exception e) {
				displayAlert(R.string.general_msg_connecting_to_server_processing_error);
			}
		}

	}
	
	/**
	 * Yes opens the disclaimer with openCase=true, which the disclaimer forwards to the next step;
	 * No only dismisses the dialog.
	 */
	private void noOpenCases(){
		AlertDialog noCasesDialog = new AlertDialog.Builder(this).create();
		noCasesDialog.setMessage(getResources().getString(R.string.online_access_ECNoOpenCase));
		noCasesDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(ECounsellingLoginActivity.this, ECounsellingRegistrationDisclaimer.class);
				intent.putExtra("openCase", true);
				startActivity(intent);
			}
		});
		noCasesDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			} });
		noCasesDialog.show();
	}
}

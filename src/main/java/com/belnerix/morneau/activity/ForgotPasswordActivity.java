/*
 * Checks an email address, then posts it with the current language to the forgot-password service
 * on a background AsyncTask while a progress indicator shows. The task turns the service's Status
 * field, or a failure, into a ResultData code. Its onPostExecute removes the progress indicator
 * and shows a success or failure dialog, and confirming the success dialog closes the screen.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot Password Screen.
 * 
 */
public class ForgotPasswordActivity extends BaseActivity{
	/*email address*/
	private EditText mEmail;
	/*Forgot password button*/
	private Button mForgotPasswordBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_forgot_password);
		mEmail = (EditText) findViewById(R.id.email);
		mForgotPasswordBtn = (Button) findViewById(R.id.forgot_password_btn);
		mForgotPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(validate()){
					ForgotPasswordTask forgotPWTask = new ForgotPasswordTask(ForgotPasswordActivity.this);
					// The task's onPostExecute is posted to the main thread, which is still
					// running this click handler, so showProgress always runs before
					// removeProgress.
					forgotPWTask.execute(mEmail.getText().toString());
					showProgress();
				}				
			}
		});
	}

	private boolean validate(){
		String email = mEmail.getText().toString();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		boolean isValidEmail = false;
		// The text must be non-empty and match the whole email pattern; anything else shows the
		// error dialog and returns false.
		if (!TextUtils.isEmpty(email) && emailPattern.matcher(email).matches()){
			isValidEmail = true;
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.ERROR));
			builder.setMessage(getString(R.string.InvalidEmailAddress));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				// The listener does nothing; tapping the button still closes the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		return isValidEmail;
	}

	/**
	 * Does the network call in doInBackground and reports back on the main thread through
	 * forgotPasswordComplete.
	 */
	private class ForgotPasswordTask extends AsyncTask<String, Void, ResultData>{
		private Context context;
		public ForgotPasswordTask(Context context){
			this.context = context;
		}
		@Override
		protected ResultData doInBackground(String... args) {
			ResultData result = new ResultData();
			result.setResult(ResultData.SUCCESSFUL);
			String url = "https://eap-service.example/WHLService/ForgotPassword";
			try {
				JSONObject postData = new JSONObject();   	        	           	
				// The request body has two keys: the lowercased language as "Locale" and the
				// entered address as "Email".
				postData.put("Locale", LanguageUtil.getLanguage().toLowerCase()); 
				postData.put("Email", args[0]);
				ResponseData respData = HTTPServices.executeHttpPostJSON(StandardHttpContext.getHttpContext(), url, postData);   
				JSONObject o = new JSONObject(respData.getData());
				// getInt throws JSONException when Status is missing or not a number, so such a
				// reply counts as a parsing error.
				int status = o.getInt("Status");
				if (status == 1) {	/*status = 1 says FWD is successful*/
					result.setResult(ResultData.SUCCESSFUL);
				}else {	/*any other status says FWD is unsuccessful*/	        			
					result.setResult(ResultData.ERROR);	        						
				}		        
			} catch (JSONException e) {
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
			} catch (Exception e) {
				result.setResult(ResultData.ERROR_CONNECTING);	
			}	        
			return result;
		}
		@Override
		protected void onPostExecute(ResultData result) {
			// Runs on the main thread, so the result dialog can be shown from here.
			forgotPasswordComplete(result);            
		}
	}

	private void forgotPasswordComplete(ResultData result){
		removeProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only SUCCESSFUL counts as success; ERROR, parsing and connection failures all show the
		// same failure message.
		if(result.getResult().equals(ResultData.SUCCESSFUL)){
			builder.setTitle(getString(R.string.SUCCESS));
			builder.setMessage(getString(R.string.ForgotPasswordMessage));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The screen closes only after the user confirms a success.
					finish();	
				}
			});				
			AlertDialog dialog = builder.create();
			dialog.show();		    		    					
		}else{
			builder.setTitle(getString(R.string.ERROR));
			builder.setMessage(getString(R.string.ForgotPasswordFailed));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}

/*
 * First registration step: collects only the company name into a fresh Registration. submitForm
 * sets the URL to "register.asp" and hands the model to Step2 through nextActivity without making
 * a request. RegistrationTaskComplete handles a server reply by requiring a hidden
 * ec__date_start_debug field, storing its value as the ec date and then advancing.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.util.StringUtil;

public class ECounsellingRegistrationStep1 extends  ECounsellingRegistrationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.screen_e_counselling_register_step1);
		setCancelButton(R.id.reg_step1_cancel_btm);
		

		Button btm = (Button)findViewById(R.id.reg_step1_next_btm);
		btm.setOnClickListener(listener);
		nextIntent = new Intent(this, ECounsellingRegistrationStep2.class);
		// A new model each time onCreate runs, so this step always starts from an empty
		// registration.
		model = new Registration();
		
		LoggingTask task = new LoggingTask();
		task.execute("step0", "EcounsellingRegistration", LoggingTask.LOGGING_URL);
	}

	public void updateSaveModel(){
		model.setCompanyName(getFieldValue(R.id.reg_step1_company_name));
	}

	public boolean validate(){
		return checkField(findViewById(R.id.reg_step1_company_name));
	}
	public boolean submitForm(){
		model.setUrl("register.asp");
		nextActivity();
		return true;
	}


	/**
	 * Success requires the ec__date_start_debug text in the reply; without it, the
	 * processing-error alert is shown. ERROR_CONNECTING gets the connecting-error alert, and every
	 * other result gets the processing-error alert.
	 */
	@Override
	public void RegistrationTaskComplete(ResultData resultData) {
		if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {
			String responseStr = (String) resultData.getData();
			if (responseStr.indexOf("ec__date_start_debug")!=-1) {
				model.setUrl("register.asp");
				if(StringUtil.isNullorEmpty(model.getUrl())){
					this.displayAlert(this.getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
				}else{
					model.setEcDate(parseEcData(responseStr));
					nextActivity();
				}
			} else {			
				this.displayAlert(this.getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
			}
		}else if (ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData.getResult())) {
			this.displayAlert(this.getResources().getString(R.string.general_msg_connecting_to_server_error));
		}else{
			this.displayAlert(this.getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
		}		

	}


	/**
	 * Returns the text after marker up to the next double quote, or null if either is missing.
	 * With marker `href="`, `<a href="next.asp">` gives "next.asp".
	 */
	protected static String parseURL(String marker, String response){
		String result = null;
		int start = response.indexOf(marker);
		if(start!=-1){
			start +=marker.length();
			int end = response.indexOf("\"", start);
			if(end != -1){
				result = response.substring(start, end);
			}
		}
		return result;
	}

	/**
	 * Matches the full hidden-input opening before reading its value; for example, <input
	 * type="hidden" name="ec__date_start_debug" value="x1"> gives "x1".
	 */
	public static String parseEcData(String response){
		String fieldMarker= "<input type=\"hidden\" name=\"ec__date_start_debug\"";
		return parseValueFromHiddenField(fieldMarker, response);
	}


}

/*
 * Collects the personal, contact, address, emergency-contact and demographic details for step 4 of
 * the e-counselling registration, posts them to the server, and moves on only when the reply names
 * the next step. onCreate takes the Registration passed in the intent extra "data", binds the next
 * button to the inherited listener and fills five spinners from string-array resources. validate
 * checks the fields in screen order and stops at the first failure. updateSaveModel copies widget
 * values into the model. submitForm builds the post from the model rather than the widgets, so the
 * model has to be updated before it runs, and RegistrationTaskComplete handles the outcome.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.RegistrationTask;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class ECounsellingRegistrationStep4 extends
		ECounsellingRegistrationBase {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_e_counselling_register_step4);	
		setCancelButton(R.id.reg_step4_cancel_btm);
		
		// The Registration built by earlier steps arrives under the "data" extra, and every method
		// below reads or writes this object.
		model = (Registration) getIntent().getSerializableExtra("data"); 
		
		Button btm = (Button) findViewById(R.id.reg_step4_next_btm);	
		btm.setOnClickListener(listener);
		
		// Stored in an inherited field; the shown code reaches the next screen only through
		// nextActivity in RegistrationTaskComplete.
		nextIntent =  new Intent(this, ECounsellingRegistrationStep5.class);
			
		ArrayAdapter<CharSequence> adapter;
		Spinner spinner = (Spinner) findViewById(R.id.reg_step4_followUpMethod);
		// Each spinner takes its entries from a string-array resource, with the platform's simple
		// layouts for the closed and dropdown views. The value stored from each spinner is later
		// used as an index into the matching *_CHOICES_HTML array in submitForm, so the resource
		// order must line up with those arrays.
		adapter = ArrayAdapter.createFromResource(this,
				R.array.screen_reg_step4_privacyFollowOptions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Preselects the fourth follow-up option (index 3); the other spinners start at their
		// first entry, which is the Spinner default.
		spinner.setSelection( 3 );
		
		spinner = (Spinner) findViewById(R.id.reg_step4_gender);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.screen_reg_step4_genderOptions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner = (Spinner) findViewById(R.id.reg_step4_clientCategory);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.screen_reg_step4_clientCategoryOptions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner = (Spinner) findViewById(R.id.reg_step4_workStatus);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.screen_reg_step4_workStatusOptions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner = (Spinner) findViewById(R.id.reg_step4_yearsOfService);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.screen_reg_step4_yearsOfServiceOptions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// Register the step used to call this back to the web
		LoggingTask task = new LoggingTask();            
        task.execute(new String[] {"step3", "EcounsellingRegistration", LoggingTask.LOGGING_URL});

	}
	
	/**
	 * Returns false at the first failing check, so later fields are not examined. Business, home
	 * and emergency numbers must be present and pass checkTelephone. Division is not checked,
	 * which matches its null-to-empty handling in updateSaveModel.
	 */
	public boolean validate(){
		if (! checkField(findViewById(R.id.reg_step4_firstName))){
			return false;
		}			
		if (! checkField(findViewById(R.id.reg_step4_lastName))){
			return false;
		}
		
		if (! checkField(findViewById(R.id.reg_step4_telephoneBus))){
			return false;
		}	
		EditText et = (EditText) findViewById(R.id.reg_step4_telephoneBus);
		if (! checkTelephone( et.getText().toString())){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_telephoneHome))){
			return false;
		}
		EditText etHomeTelephone = (EditText) findViewById(R.id.reg_step4_telephoneHome);
		if (! checkTelephone( etHomeTelephone.getText().toString())){
			return false;
		}
		EditText etMobileTelephone = (EditText) findViewById(R.id.reg_step4_telephoneMobile);
		// Because of the short-circuit, an empty mobile number passes; a non-empty one must pass
		// checkTelephone.
		if (! StringUtil.isNullorEmpty( etMobileTelephone.getText().toString() ) && ! checkTelephone( etMobileTelephone.getText().toString())){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_addresStreet))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_addresCity))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_addresPostalCode))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_addresProvince))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_addresCountry))){
			return false;
		}
		
		if (! checkField(findViewById(R.id.reg_step4_emergencyInformationName))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_emergencyInformationTelephone))){
			return false;
		}
		EditText etEmergency = (EditText) findViewById(R.id.reg_step4_emergencyInformationTelephone);
		if (! checkTelephone( etEmergency.getText().toString())){
			return false;
		}
		
		// Spinners go through the same checkField as the text fields.
		if (! checkField(findViewById(R.id.reg_step4_gender))){
			
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_clientCategory))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_workStatus))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_yearsOfService))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_occuption))){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step4_location))){
			return false;
		}
		return true;
	}
	
	public boolean submitForm(){
		// The 2 is only an initial capacity; the table grows to hold the roughly thirty entries
		// put below. Hashtable throws NullPointerException on a null value, so every model value
		// put here must be non-null.
		Hashtable<String, String> postData = new Hashtable<String, String> ( 2 );
		postData.put("action", "ec__STEP4");
		postData.put("ec__fname", model.getFirstName() );
		postData.put("ec__lname", model.getLastName() );
		postData.put("ec__division", model.getDivison() );
		// Each phone number is kept as one string and split into a three-character area code and
		// the rest. For example, "6135551234" gives "613" and "5551234". substring throws if the
		// string is shorter than three characters.
		String telephoneFull = model.getPhoneBus();
		String telephoneAc = telephoneFull.substring(0, 3);
		String telephone = telephoneFull.substring(3);
		postData.put("ec__telephone_business_ac", telephoneAc );
		postData.put("ec__telephone_business", telephone );
		postData.put("ec__leave_msg_business", model.isDiscreetMsgBus() ? "Yes" : "No" );
	
		telephoneFull = model.getPhoneHome();	
		telephoneAc = telephoneFull.substring(0, 3);
		telephone = telephoneFull.substring(3);
		postData.put("ec__telephone_home_ac", telephoneAc );
		postData.put("ec__telephone_home", telephone );
		postData.put("ec__leave_msg_home", model.isDiscreetMsgHome() ? "Yes" : "No" );
		
		telephoneFull = model.getPhoneMobile();
		// The mobile number may be empty, in which case both parts are sent as empty strings
		// instead of being split.
		if ( StringUtil.isNullorEmpty(telephoneFull) ) {
			telephoneAc = "";
			telephone = "";
		}
		else {
			telephoneAc = telephoneFull.substring(0, 3);
			telephone = telephoneFull.substring(3);
		}
		postData.put("ec__telephone_mobile_ac", telephoneAc );
		postData.put("ec__telephone_mobile", telephone );
		postData.put("ec__leave_msg_mobile", model.isDiscreetMsgMobile() ? "Yes" : "No" );
		
		postData.put("ec__street", model.getHomeStreet() );
		postData.put("ec__city", model.getHomeCity() );
		postData.put("ec__province", model.getHomeProvince() );
		postData.put("ec__postalcode", model.getHomePostal() );
		postData.put("ec__country", model.getHomeCountry() );
		
		telephoneFull = model.getEmergencyContactTelephone();
		telephoneAc = telephoneFull.substring(0, 3);
		telephone = telephoneFull.substring(3);
		
		postData.put("ec__telephone_emergency_ac", telephoneAc );
		postData.put("ec__telephone_emergency", telephone );
		postData.put("ec__telephone_emergency_name", model.getEmergencyContactName() );
		// Spinner values stored in the model index the HTML choice arrays inherited from the base
		// class; a value past an array's end would throw ArrayIndexOutOfBoundsException.
		postData.put("ec__satisfaction_followup", FOLLOW_UP_METHOD_CHOICES_HTML[model.getFollowUpMethod()] );
		postData.put("ec__gender", GENDER_CHOICES_HTML[model.getGender()] );
		postData.put("ec__client_category", CLIENT_CATEGORY_CHOICES_HTML[model.getClientCategory()] );
		// The birth date is kept as epoch milliseconds and split into day, month and year in the
		// device's default time zone. Calendar.MONTH is zero-based, so March yields 2 and is sent
		// as "3".
		Date dob = new Date(model.getBirthDate());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dob);
		postData.put("ec__dobDD", "" + cal.get(Calendar.DAY_OF_MONTH) );
		postData.put("ec__dobMM", "" + (cal.get(Calendar.MONTH) + 1) );
		postData.put("ec__dobYYYY", "" + cal.get(Calendar.YEAR) );
		postData.put("ec__work_status", WORK_STATUS_CHOICES_HTML[model.getWorkStatus()] );
		postData.put("ec__years_of_service", YEARS_SERVICE_CHOICES_HTML[model.getYearsService()] );
		postData.put("ec__occupation", model.getOccupation() );
		postData.put("ec__location", model.getLocation() );
		
		// The client and case ids held in the model go with each step's post.
		postData.put("ec__client_id", model.getClientId());
		postData.put("ec__case_id", model.getCaseId());
		// The post goes to the model's URL and its outcome is handled in RegistrationTaskComplete;
		// returning true only means the request was started.
		RegistrationTask task = new RegistrationTask( this, this, postData );            
        task.execute(new String[] {model.getUrl()});
        return true;
	}
	
	/**
	 * Copies every widget on this screen into the model. Division and mobile number are turned
	 * from null into the empty string because submitForm puts them into a Hashtable, which would
	 * throw on null.
	 */
	public void updateSaveModel(){
		model.setFirstName( getFieldValue (R.id.reg_step4_firstName)  );
		model.setLastName(  getFieldValue (R.id.reg_step4_lastName)  );
		String divisionValue =  getFieldValue (R.id.reg_step4_division);
		model.setDivison(  divisionValue == null ? "" : divisionValue  );
		model.setPhoneBus(  getFieldValue (R.id.reg_step4_telephoneBus)  );
		model.setPhoneHome(  getFieldValue (R.id.reg_step4_telephoneHome)  );
		String mobileValue =  getFieldValue (R.id.reg_step4_telephoneMobile);
		model.setPhoneMobile(  mobileValue == null ? "" : mobileValue );
		model.setHomeStreet(  getFieldValue (R.id.reg_step4_addresStreet)  );
		model.setHomeCity(  getFieldValue (R.id.reg_step4_addresCity)  );
		model.setHomeProvince(  getFieldValue (R.id.reg_step4_addresProvince)  );
		model.setHomePostal(  getFieldValue (R.id.reg_step4_addresPostalCode)  );
		model.setHomeCountry(  getFieldValue (R.id.reg_step4_addresCountry)  );
		// Each discreet-message flag is true when the first radio button of its pair is checked.
		model.setDiscreetMsgBus(  getRadioButtonValue (R.id.screen_reg_step4_telephoneBusDiscrete_RB_1)  );
		model.setDiscreetMsgHome(  getRadioButtonValue (R.id.screen_reg_step4_telephoneHomeDiscrete_RB_1)  );
		model.setDiscreetMsgMobile(  getRadioButtonValue (R.id.screen_reg_step4_telephoneMobileDiscrete_RB_1)  );
		model.setEmergencyContactName(  getFieldValue (R.id.reg_step4_emergencyInformationName)  );
		model.setEmergencyContactTelephone(  getFieldValue (R.id.reg_step4_emergencyInformationTelephone)  );
		model.setFollowUpMethod( getDropDownValue(R.id.reg_step4_followUpMethod)  );
		model.setGender( getDropDownValue(R.id.reg_step4_gender)  );
		model.setClientCategory( getDropDownValue(R.id.reg_step4_clientCategory)  );
		model.setWorkStatus( getDropDownValue(R.id.reg_step4_workStatus)  );
		model.setYearsService( getDropDownValue(R.id.reg_step4_yearsOfService)  );
		model.setOccupation(  getFieldValue (R.id.reg_step4_occuption)  );
		model.setLocation(  getFieldValue (R.id.reg_step4_location)  );
		// The picked date is stored as milliseconds, the form that submitForm turns back into a
		// Date.
		DatePicker datePicker = (DatePicker) this.findViewById(R.id.reg_step3_dateOfBirth);        
        model.setBirthDate( ScreenUtil.getDateFromDatePicket(datePicker).getTime() );
	}
	
	/**
	 * Advances only when the request succeeded and the response text contains the next step's
	 * action marker "ec__STEP5". A successful reply without it, or any result other than a
	 * connection error, shows the processing-error alert. The cast assumes the data of a
	 * successful result is a String.
	 */
	public void RegistrationTaskComplete( ResultData resultData ){
		if ( ResultData.SUCCESSFUL.equalsIgnoreCase( resultData.getResult()) ){
    		if ( ((String) resultData.getData()).indexOf("ec__STEP5") != -1){
    			nextActivity();
    		}
    		else {
    			displayAlert( getResources().getString( R.string.general_msg_connecting_to_server_processing_error ) );
    		}
    	}
		else if ( ResultData.ERROR_CONNECTING.equalsIgnoreCase( resultData.getResult() )){
    		displayAlert( getResources().getString( R.string.general_msg_connecting_to_server_error ) );
    	}
    	else {
    		displayAlert( getResources().getString( R.string.general_msg_connecting_to_server_processing_error ) );
    	}
	}
	

}

/*
 * Shared base for the eCounselling registration step screens. A subclass sets model and nextIntent
 * and attaches listener to its Next button. The listener runs validate, then updateSaveModel, then
 * submitForm, so the model is written only after the fields pass. The check helpers show an alert
 * and return false on a bad value, so a validate can chain them with && and stop at the first
 * failure. Cancel and Back both ask for confirmation, then return to MyEAPTestActivity on tab 2
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.belnerix.morneau.RegistrationAsyncDelegate;
import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.StringUtil;

public abstract class ECounsellingRegistrationBase extends BaseActivity implements RegistrationAsyncDelegate {

	/**
	 * Index 0 of each choice array is empty, lining up with spinner position 0, which checkField
	 * treats as no choice.
	 */
	protected static String FOLLOW_UP_METHOD_CHOICES_HTML[] = {"", "by phone at home", "by phone at work", "by phone at either number", "by e-mail address entered above", "declined"};
	protected static String GENDER_CHOICES_HTML[] = {"", "Male", "Female", "Declined"};
	protected static String CLIENT_CATEGORY_CHOICES_HTML[] = {"", "Employee/Associate/Member", "Spouse", "Dependent", "Retiree", "Other/Volunteer"};
	protected static String WORK_STATUS_CHOICES_HTML[] = {"", "Fulltime", "Partime", "Casual_Contract", "Retired", "Declined"};
	protected static String YEARS_SERVICE_CHOICES_HTML[] = {"", "Less than 1 year", "1-4 years","5-14 years","15 years or more", "Declined"};

	protected static  int QUESTION_CHOICES_HTML[] = {0, 1, 2, 3, 4, 5};
	
	protected Registration model;
	/**
	 * Must be set by the subclass before the listener fires, because nextActivity uses it
	 * directly.
	 */
	protected Intent nextIntent = null;

	protected Button.OnClickListener listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(validate()){
				updateSaveModel();
				submitForm();
			}

		}
	};

	/**
	 * Puts the model under the "data" extra each time, so a later call sends the model's current
	 * state on the same Intent.
	 */
	public void nextActivity() {

		this.nextIntent.putExtra("data", this.model);
		startActivity(nextIntent);
	}
	
	public boolean checkField(Object field){
		return	checkField(field, null);
	}
	
	/**
	 * Only tests for '@': "a@" passes, "name.example" fails with an alert; a null email throws.
	 */
	public boolean checkEmailAddress(String email){
		boolean valid = true;
		if(email.indexOf("@")==-1){
			 displayAlert(this.getResources().getString(R.string.validEmailAddress));
			 valid = false;
		}
		return valid;
	}
	
	/**
	 * Only counts characters: "555-123-45" is 10 long and passes because dashes count, while
	 * "5551234" fails.
	 */
	public boolean checkTelephone(String phone){
		boolean valid = true;
		if(phone.length()<10){
			 displayAlert(this.getResources().getString(R.string.validPhoneNumber));
			 valid = false;
		}
		return valid;
	}
	
	public void displayAlert(String msg){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} }); 
		alertDialog.setMessage(msg);
		alertDialog.show();
	}
	
	/**
	 * A null errorMsg falls back to the required-field text. A field that is null or not an
	 * EditText, Spinner or RadioGroup returns false with no alert.
	 */
	public boolean checkField(Object field, String errorMsg){

		boolean valid = false;
		String msg = errorMsg;
		if (msg==null)
			msg=this.getResources().getString(R.string.screen_reg_requiredField); 

		if(field instanceof EditText){
			EditText editText = (EditText)field;				
			editText.getText().toString();
			if(StringUtil.isNullorEmpty(editText.getText().toString())){
				displayAlert(msg);
			}else{
				valid = true; 
			}
		}else if(field instanceof Spinner){
			Spinner spinner = (Spinner) field;
			// Position 0 is the blank placeholder entry, and -1 means nothing is selected; both
			// count as missing.
			if(spinner.getSelectedItemPosition()==0 || spinner.getSelectedItemPosition()==-1){
				displayAlert(msg);
			} else{
				valid = true; 
			}
		}else if(field instanceof RadioGroup){				
			final RadioGroup radioGroup = (RadioGroup)field;
			if(radioGroup.getCheckedRadioButtonId() == -1){ 
				displayAlert(msg);
			}else {

				valid = true; 
			}
		} 
		return valid;
	}

	/**
	 * Subclass contract, called in this order by listener: validate gates the other two, and
	 * updateSaveModel fills the model before submitForm uses it.
	 */
	public abstract boolean validate(); 
	public abstract void updateSaveModel();
	public abstract boolean submitForm(); 

	/**
	 * Returns null when the id is missing or is not an EditText.
	 */
	protected String getFieldValue(int id){
		View view = findViewById(id);
		String result = null;
		if(view instanceof EditText){
			final EditText editText = (EditText)view;
			result = editText.getText().toString();
		}
		return result;
	}

	/**
	 * Returns -1 when the id is missing or is not a Spinner; otherwise the index, where 0 is the
	 * blank choice.
	 */
	protected int	getDropDownValue(int id){
		View view = findViewById(id);
		int result = -1;
		if(view instanceof Spinner){
			final Spinner dropDown = (Spinner)view;
			result = dropDown.getSelectedItemPosition();
		}
		return result;
	}

	/**
	 * Returns false both for an unchecked button and for an id that is not a RadioButton.
	 */
	protected boolean getRadioButtonValue(int id){
		View view = findViewById(id);
		boolean result =  false;
		if(view instanceof RadioButton){
			RadioButton rb = (RadioButton)view;
			result =  rb.isChecked();
		}
		return result;
	}

	/**
	 * Yes returns to MyEAPTestActivity on tab 2; CLEAR_TOP removes the registration screens above
	 * it if it is already in the stack.
	 */
	protected void setCancelButton(int id){
		Button btm = (Button)findViewById(id);		
		btm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				AlertDialog alertDialog = new AlertDialog.Builder(ECounsellingRegistrationBase.this).create();
				alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ECounsellingRegistrationBase.this, MyEAPTestActivity.class);
						intent.putExtra("tab", 2);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
					}
				});
				alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					} });
				alertDialog.setMessage(getResources().getString(R.string.screen_reg_confirmCancel));
				alertDialog.show();		
			}
		});
	}

	/**
	 * Back is always consumed here: it only opens the confirmation, so the key never leaves the
	 * screen directly.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){//Handling the Back button on the android
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ECounsellingRegistrationBase.this, MyEAPTestActivity.class);
					intent.putExtra("tab", 2);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}
			});
			alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				} });
			alertDialog.setMessage(getResources().getString(R.string.screen_reg_backCancel));
			alertDialog.show();

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Finds the marker, then the first "value" after it, then the first quote of either kind after
	 * that, and returns the text up to the next quote of either kind. For example, marker followed
	 * by " value='abc'>" gives "abc".
	 */
	protected static String parseValueFromHiddenField(String fieldMarker, String response){
		String result = null;
		int start = response.indexOf(fieldMarker);
		start = response.indexOf("value", start+fieldMarker.length());
		int doubleQuote = response.indexOf("\"", start);
		int singleQuote = response.indexOf("'", start);

		// Picks whichever opening quote comes first, so single-quoted and double-quoted attributes
		// both work.
		if (singleQuote == -1) start = doubleQuote;
		else if (doubleQuote == -1) start = singleQuote;
		else start = Math.min(doubleQuote, singleQuote);

		doubleQuote = response.indexOf("\"", start + 1);
		singleQuote = response.indexOf("'", start + 1);
		int end = doubleQuote;

		if (singleQuote == -1) end = doubleQuote;
		else if (doubleQuote == -1) end = singleQuote;
		else end = Math.min(doubleQuote, singleQuote);
		// start + 1 skips the opening quote, and end stops before the closing one.
		result =    response.substring(start + 1, end);
		return result;
	}

	public Registration getModel() {
		return model;
	}

	public void setModel(Registration model) {
		this.model = model;
	}

}

package com.belnerix.morneau.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.HeartBeatTask;

import java.util.Calendar;
import java.util.Date;

/**
 * Form validation, field reading and confirmation dialogs. These touch views and show dialogs, so
 * they belong on the UI thread.
 */
public class ScreenUtil {
	
	/**
	 * checks the given field to ensure it is populated with the correct values
	 * @param callingActivity
	 * @param field
	 * 
	 * @return boolean - true if the field is populated or false if field fails validation
	 **/
	public static boolean checkField(Activity callingActivity, Object field) {
		return checkField(callingActivity, field, null);
	}

	/**
	 * checks the given field to ensure it is populated with the correct values
	 * @param callingActivity
	 * @param field
	 * @param message to be displayed if invalid
	 * 
	 * @return boolean - true if the field is populated or false if field fails validation
	 **/
	public static boolean checkField(Context callingActivity, Object field,
			String message) {
		// Starts false, so a field of any other type, or null, returns false without an alert.
		boolean checked = false;

		String msgToDisplay = null;

		// if we do not have a message to display use the generic required field
		// messaged
		if (message == null) {
			msgToDisplay = callingActivity.getResources().getString(
					R.string.screen_reg_requiredField);
		} else {
			msgToDisplay = message;
		}

		// test the objects passed in to see if they are populated; if they are
		// not an alert is displayed and the checked flag will be returned as
		// false to the calling activity
		if (field instanceof EditText) {
			EditText textField = (EditText) field;

			textField.getText().toString();

			// isNullorEmpty trims, so a field holding only whitespace counts as empty.
			if (StringUtil.isNullorEmpty(textField.getText().toString())) {
				displayAlert(callingActivity, msgToDisplay);
			} else {
				checked = true;
			}

		} else if (field instanceof Spinner) {
			Spinner spinnerField = (Spinner) field;

			// Position 0 is treated as a prompt entry, so spinners checked here need a placeholder
			// as their first item. -1 means nothing is selected.
			if (spinnerField.getSelectedItemPosition() == 0
					|| spinnerField.getSelectedItemPosition() == -1) {
				displayAlert(callingActivity, msgToDisplay);
			} else {
				checked = true;
			}
		} else if (field instanceof RadioGroup) {
			RadioGroup radioField = (RadioGroup) field;

			// -1 means no button in the group is checked.
			if (radioField.getCheckedRadioButtonId() == -1) {
				displayAlert(callingActivity, msgToDisplay);

			} else {
				checked = true;
			}
		}

		return checked;
	}

	/**
	 * checks the email address field if is valid
	 * 
	 * @param context
	 * @param value
	 * @return true if the field is valid or false if field fails validation
	 **/
	public boolean checkEmailAddress(Context context, String value) {
		boolean checked = false;
		if (value.indexOf("@") == -1) {

			String msg = context.getResources().getString(
					R.string.validEmailAddress);
			displayAlert(context, msg);
		} else {
			checked = true;
		}
		return checked;
	}

	/**
	 * checks the value passed into the method if it is a valid telephone number or not
	 * 
	 * @param context
	 * @param value
	 * @return true if the field is valid or false if field fails validation
	 */
	public boolean checkTelephone(Context context, String value) {

		boolean checked = false;

		// Only length is checked, so any ten or more characters pass, e.g. "(555) 1234".
		if (value.length() < 10) {
			String msg = context.getResources().getString(
					R.string.validPhoneNumber);
			displayAlert(context, msg);
		} else {
			checked = true;
		}

		return checked;
	}


	/**
	 * method that displays an alert to the user with the given
	 * body in a dialog
	 * 
	 * @param context
	 * @param messageBody
	 */
	public static void displayAlert(
			Context context,
			String messageBody) {

		// The only button is OK, which dismisses. The context must be one that can show a dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context
				.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setMessage(messageBody);
		alertDialog.show();
	}
	
    /**
     * Converts the date selected in a date picker to a date object
     * @param datePicker
     * @return the selected date
     */
    public static Date getDateFromDatePicket(DatePicker datePicker){
          
          // DatePicker months are zero-based like Calendar's, so the month is passed on unchanged.
          int day = datePicker.getDayOfMonth();
          int month = datePicker.getMonth();
          int year =  datePicker.getYear();

          Calendar calendar = Calendar.getInstance();
          // Only year, month and day are set, so the returned Date keeps the current hour, minute
          // and second.
          calendar.set(year, month, day);

          return calendar.getTime();
    }
	
	/** 
	 * retrieve the editText value
	 */
	public static String getFieldValue(Activity activity, int fieldID) {
		View editText = activity.findViewById(fieldID);

		// Stays null when the id is not found or is not an EditText.
		String editTextString = null;

		if (editText instanceof EditText) {

			EditText editTextBox = (EditText) editText;
			editTextString = editTextBox.getText().toString();

		}
		return editTextString;
	}
	
	/** 
	 * retrieve the trimmed editText value, as typed; the JSONObject it goes into escapes it 
	 * @return string value of editText
	 */
	public static String getFieldValueEscapeString(Activity activity, int fieldID){
	View editText = activity.findViewById(fieldID);
		
		String editTextString = null;
		
		if(editText instanceof EditText){
			
			EditText editTextBox= (EditText) editText;
			editTextString = editTextBox.getText().toString().trim();
			
		}
		return editTextString;
	}
	/**
	 * retrieve the int corresponding to the dropDown selection
	 */
	public static int getDropDownValue(Activity activity, int fieldID) {

		View dropDown = activity.findViewById(fieldID);

		// -1 for a missing or non-Spinner view, the same value a spinner reports with nothing
		// selected.
		int dropDownInt = -1;

		if (dropDown instanceof Spinner) {
			Spinner dropDownSpinner = (Spinner) dropDown;
			dropDownInt = dropDownSpinner.getSelectedItemPosition();
		}
		return dropDownInt;

	}
	
	/**
	 * retrieve a boolean status of the RadioButton
	 * based on whether the given radio button 
	 * has been clicked or not
	 */
	public static boolean getRadioButtonValue(Activity activity, int fieldID) {
		
		View rdButton = activity.findViewById(fieldID);
		
		// Also false when the view is missing or not a RadioButton.
		boolean isChecked = false;
		
		if (rdButton instanceof RadioButton) {
			RadioButton rButton = (RadioButton) rdButton;
			isChecked = rButton.isChecked();
		}
		return isChecked;
		
	}
	
	
	/**
	 * Display a confirmation dialog if the user is sure about cancelling the screen
	 */
	public static AlertDialog backButtonDialog(final Activity activity, final Context context, int textID, final boolean stopHeartBeat) {
		
		AlertDialog backButtonConfirm = new AlertDialog.Builder(context).create();
		
		backButtonConfirm.setButton(context.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						if(stopHeartBeat){
							HeartBeatTask heartBeat = HeartBeatTask.getInstance();
							
							if(heartBeat != null){
								heartBeat.setRunHeartBeat(false);
							}
							
						}
						
						Intent intent = new Intent(context, MyEAPTestActivity.class);
						// launchedFromTab1 is consumed: it is reset here, so later confirmations
						// go to tab 2.
						if(MyEAPTestActivity.launchedFromTab1){
							MyEAPTestActivity.launchedFromTab1 = false;
							intent.putExtra("tab", 0);	
						}else{
							intent.putExtra("tab", 2);
						}						
						// CLEAR_TOP finishes activities above an existing MyEAPTestActivity
						// instead of stacking a new one.
						intent.addFlags(	Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});
		
		backButtonConfirm.setButton2(context.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		backButtonConfirm.setMessage(context.getResources().getString(textID));
		backButtonConfirm.show();

		return backButtonConfirm;
	}
	
	/**
	 * Set the cancel button onclick event, to display the cancel
	 * dialog
	 * @param activity - Activity that contains the cancel button
	 * @param context - Context to be used in the dialog
	 * @param btnId - The buttons control id
	 * @param stopHeartBeat - Flag whether to stop the heart beat task
	 */
	public static void setCancelButton(final Activity activity, final Context context, int btnId, final boolean stopHeartBeat){
		
		// The id must name a Button: another view type throws ClassCastException and a missing id
		// throws NullPointerException.
		Button cancelButton = (Button) activity.findViewById(btnId);
		
		cancelButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// A new dialog is built on every click, with the same Yes/No behaviour as
				// backButtonDialog and a fixed cancel message.
				AlertDialog cancelConfirm = new AlertDialog.Builder(context).create();
				
				cancelConfirm.setButton(context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								if(stopHeartBeat){
									HeartBeatTask task = HeartBeatTask.getInstance();
									if(task != null){
										task.setRunHeartBeat(false);										
									}									
								}
								
								Intent intent = new Intent(context, MyEAPTestActivity.class);
								
								if(MyEAPTestActivity.launchedFromTab1){
									MyEAPTestActivity.launchedFromTab1 = false;
									intent.putExtra("tab", 0);	
								}else{
									intent.putExtra("tab", 2);
								}
								
								intent.addFlags(	Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(intent);
							}
						});
				
				cancelConfirm.setButton2(context.getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				
				cancelConfirm.setMessage(context.getResources().getString(R.string.screen_reg_confirmCancel));
				cancelConfirm.show();
				
			}
			
		});
		
	}
	
	
	/**
	 * Raises an intent for msg to be displayed
	 * @param context
	 * @param message
	 */
	public static void displayMessage(Context context, String message) {
	    // Only receivers registered for this action string receive the message.
	    Intent intent = new Intent("com.belnerix.morneau.activity.DISPLAY_MESSAGE");
	    intent.putExtra("message", message);
	    context.sendBroadcast(intent);
	 }
	

}

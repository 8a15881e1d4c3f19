/*
 * Shows step 5 of the e-counselling registration: two yes/no screening questions, a free-text
 * first message and an email-notification choice, which are posted to the server before advancing
 * when the reply names step 6. Choosing Yes on either screening question opens a confirmation
 * dialog. Confirming shows an informational message whose OK button returns to the main activity,
 * while declining switches the answer back to No. validate, updateSaveModel and submitForm follow
 * the same pattern as the other steps, with submitForm reading only the model and
 * RegistrationTaskComplete handling the result.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.RegistrationTask;

import java.util.Hashtable;

public class ECounsellingRegistrationStep5 extends
		ECounsellingRegistrationBase {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_e_counselling_register_step5);	
		setCancelButton(R.id.reg_step5_cancel_btm);
		
		Button btm = (Button) findViewById(R.id.reg_step5_next_btm);	
		btm.setOnClickListener(listener);
		
		// The Registration carried from step 4 under the "data" extra; this screen adds its
		// answers to it.
		model = (Registration) getIntent().getSerializableExtra("data"); 
		nextIntent =  new Intent(this, ECounsellingRegistrationStep6.class);
		
		// Focus is requested, in touch mode too, on the first question's Yes button and then on
		// its radio group, pulling the screen's initial focus to the first question.
		RadioButton rb = (RadioButton) findViewById(R.id.reg_step5_question1_RB_1);
		rb.requestFocus();
		rb.requestFocusFromTouch();
	
		RadioGroup rg = (RadioGroup) findViewById(R.id.reg_step5_question1_RG);
		rg.requestFocusFromTouch();
		
		
		
		// The listener fires on both check and uncheck, and only a check opens the dialog; this
		// matters because the No path below unchecks this button.
		rb.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//if the user selects yes, ask for confirmation before showing the follow-up message
				if ( isChecked ){
					AlertDialog alertDialog = new AlertDialog.Builder(ECounsellingRegistrationStep5.this).create();
	                // The positive button: confirming Yes replaces the question with a second
	                // dialog carrying the question's follow-up message.
	                alertDialog.setButton( getResources().getString( R.string.yes ), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		AlertDialog alertDialog = new AlertDialog.Builder(ECounsellingRegistrationStep5.this).create();
			                alertDialog.setButton( getResources().getString( R.string.ok ), new DialogInterface.OnClickListener() {
			                	public void onClick(DialogInterface dialog, int which) { 
			                		//return to the main screen on tab 2
			                		Intent intent = new Intent(ECounsellingRegistrationStep5.this, MyEAPTestActivity.class);
			                		// Opens the main activity on tab 2. With
			                		// FLAG_ACTIVITY_CLEAR_TOP, if an instance is already in the
			                		// task, the activities above it, including this registration
			                		// screen, are finished.
			                		intent.putExtra("tab", 2);
			                		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                		startActivity(intent);
			                	}								
							});  
			                alertDialog.setMessage( getResources().getString( R.string.screen_reg_step5_question1Msg ) );	
			                alertDialog.show();
						}
					});
	                // Declining checks the group's No button, which unchecks Yes and fires the
	                // listener above with isChecked false, so no second dialog appears.
	                alertDialog.setButton2( getResources().getString( R.string.no ), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		RadioGroup rg = (RadioGroup) findViewById(R.id.reg_step5_question1_RG);
	                		rg.check(R.id.reg_step5_question1_RB_2);
	                	}								
					});
	                alertDialog.setMessage( getResources().getString( R.string.screen_reg_step5_question1ConfirmYes ) );
	                alertDialog.show();
				}				
			}			
		});
		
		RadioButton rb2 = (RadioButton) findViewById(R.id.reg_step5_question2_RB_1);
		
		// Same confirm-then-inform flow as the first question, using the second question's
		// messages and radio group.
		rb2.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//if the user selects yes, ask for confirmation before showing the follow-up message
				if ( isChecked ){
					AlertDialog alertDialog = new AlertDialog.Builder(ECounsellingRegistrationStep5.this).create();
	                alertDialog.setButton( getResources().getString( R.string.yes ), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		AlertDialog alertDialog2 = new AlertDialog.Builder(ECounsellingRegistrationStep5.this).create();
			                alertDialog2.setButton( getResources().getString( R.string.ok ), new DialogInterface.OnClickListener() {
			                	public void onClick(DialogInterface dialog, int which) {
			                		//return to the main screen on tab 2
			                		Intent intent = new Intent(ECounsellingRegistrationStep5.this, MyEAPTestActivity.class);
			                		intent.putExtra("tab", 2);
			                		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                		startActivity(intent);
			                	}								
							});  
			                alertDialog2.setMessage( getResources().getString( R.string.screen_reg_step5_question2Msg ) );	
			                alertDialog2.show();
						}
					});
	                alertDialog.setButton2( getResources().getString( R.string.no ), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		RadioGroup rg = (RadioGroup) findViewById(R.id.reg_step5_question2_RG);
	                		rg.check(R.id.reg_step5_question2_RB_2);
	                	}								
					});
	                alertDialog.setMessage( getResources().getString( R.string.screen_reg_step5_question2ConfirmYes ) );	
	                alertDialog.show();
				}				
			}			
		});
		
		// Register the step used to call this back to the web
		LoggingTask task = new LoggingTask();            
        task.execute(new String[] {"step4", "EcounsellingRegistration", LoggingTask.LOGGING_URL});

		
	}
	
	public boolean validate(){		
		
		// Both screening groups, the first-message field and the notify group must pass
		// checkField, and the first failure stops validation.
		if ( ! checkField( findViewById(R.id.reg_step5_question1_RG) )){
			return false;
		}
		if ( ! checkField( findViewById(R.id.reg_step5_question2_RG) )){
			return false;
		}
		if (! checkField(findViewById(R.id.reg_step5_firstMsg))){
			return false;
		}
		if ( ! checkField( findViewById(R.id.reg_step5_notifyMsg_RG) )){
			return false;
		}
		
		return true;
	}
	
	public void updateSaveModel(){
		// Each answer is stored as whether the first (Yes) button of its group is checked.
		model.setImmediateRiskHarm( getRadioButtonValue(R.id.reg_step5_question1_RB_1));
		model.setConcernedAlcoholDrugs( getRadioButtonValue(R.id.reg_step5_question2_RB_1));
		model.setNotifyEmail( getRadioButtonValue(R.id.reg_step5_notifyMsg_RB_1));		
		model.setFirstResponse( getFieldValue( R.id.reg_step5_firstMsg ) );		
	}
	
	public boolean submitForm(){
		Hashtable<String, String> postData = new Hashtable<String, String> ( 2 );
		postData.put("action", "ec__STEP5");
		// Both screening answers are always posted as "No", whatever the model holds; only the
		// letter, the notify choice and the ids come from the model.
		postData.put("ec__q1x", "No" );
		postData.put("ec__q2x", "No" );
		postData.put("ec__letter", model.getFirstResponse() );
		postData.put("ec__notify", model.isNotifyEmail() ? "Yes" : "No" );
		postData.put("ec__client_id", model.getClientId());
		postData.put("ec__case_id", model.getCaseId());
		// The outcome of the post to the model's URL is handled in RegistrationTaskComplete, so
		// true only means the request was started.
		RegistrationTask task = new RegistrationTask( this, this, postData );            
        task.execute(new String[] {model.getUrl()});
        return true;
	}
	
	/**
	 * Same outcome handling as step 4, except that advancing needs "ec__STEP6" in the response
	 * text. Other successful replies and non-connection failures show the processing-error alert.
	 */
	public void RegistrationTaskComplete( ResultData resultData ){
		if ( ResultData.SUCCESSFUL.equalsIgnoreCase( resultData.getResult()) ){
    		if ( ((String) resultData.getData()).indexOf("ec__STEP6") != -1){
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

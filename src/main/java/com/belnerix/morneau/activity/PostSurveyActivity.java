/*
 * Shows a post-chat survey of six drop-down questions, all filled from one response array, and
 * sends the answers to a server. onCreate reads chat data and an end-survey JSON string from the
 * launching intent and registers this screen as the heartbeat delegate. On submit,
 * verifyPostSurvey requires an answer in each drop-down, then submitPostSurvey adds the answers to
 * the end-survey JSON and runs PostSurveySubmitTask. That task reports back through taskComplete.
 * On success the heartbeat is stopped and MyEAPTestActivity opens; on failure an alert is shown.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.HeartBeatDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.HeartBeatResult;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.HeartBeatTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.PostSurveySubmitTask;
import com.belnerix.morneau.util.ScreenUtil;

import org.json.JSONObject;

public class PostSurveyActivity extends BaseActivity implements HeartBeatDelegate, GenericWithDataAsyncDelegate {
	
	private ChatData chatData;
	private HeartBeatTask hb;
	private String endSurveyJSON;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public void onCreate(final Bundle savedInstanceState) {
    	// title is assigned before super.onCreate, so it is already set when the base class's
    	// onCreate runs.
    	title = getResources().getString(R.string.chat_title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_survey_post);
    	
        chatData = (ChatData)getIntent().getSerializableExtra("chatData");
        // A shared heartbeat task is used rather than a new one; heartBeatRun below ignores
        // whatever it passes in.
        hb = HeartBeatTask.getInstance();
        // The JSON object that submitPostSurvey extends with the six answers before sending.
        endSurveyJSON = getIntent().getStringExtra("endSurvey");
        hb.setHeartBeatDelegate(this);
        
		Spinner question;
		ArrayAdapter adapter;
		           	
		question = (Spinner) findViewById(R.id.chat_survey_post_dd_question1);
		// All six drop-downs use the same response list, and each gets its own adapter built the
		// same way; verifyPostSurvey treats a value of 0 as unanswered.
		adapter = ArrayAdapter.createFromResource(this, R.array.chat_survey_post_responses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question.setAdapter(adapter);  
          
		question = (Spinner) findViewById(R.id.chat_survey_post_dd_question2);
		adapter = ArrayAdapter.createFromResource(this, R.array.chat_survey_post_responses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question.setAdapter(adapter);
		
		question = (Spinner) findViewById(R.id.chat_survey_post_dd_question3);
		adapter = ArrayAdapter.createFromResource(this, R.array.chat_survey_post_responses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question.setAdapter(adapter);   
		
		question = (Spinner) findViewById(R.id.chat_survey_post_dd_question4);
		adapter = ArrayAdapter.createFromResource(this, R.array.chat_survey_post_responses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question.setAdapter(adapter);   
		
		question = (Spinner) findViewById(R.id.chat_survey_post_dd_question5);
		adapter = ArrayAdapter.createFromResource(this, R.array.chat_survey_post_responses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question.setAdapter(adapter);   

		question = (Spinner) findViewById(R.id.chat_survey_post_dd_question6);
		adapter = ArrayAdapter.createFromResource(this, R.array.chat_survey_post_responses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question.setAdapter(adapter); 
		
		ScreenUtil.setCancelButton(this, this, R.id.survey_post_cancel_btm, true);
		
		Button btm = (Button) findViewById(R.id.survey_post_submit_btm);
		btm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The survey is only submitted when every drop-down is answered; otherwise the
				// required-fields alert is shown and nothing is sent.
				if (verifyPostSurvey())
					submitPostSurvey();
				else
					ScreenUtil.displayAlert(PostSurveyActivity.this, getResources().getString(R.string.chat_survey_required_fields));				
			}
		});
		
		LoggingTask task = new LoggingTask();
		task.execute("PostChatSurvey", "FirstChat", LoggingTask.LOGGING_URL);
	}
	
	/**
	 * The back key is consumed and opens a confirmation dialog instead of leaving the screen; any
	 * other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			ScreenUtil.backButtonDialog(this, this, R.string.back_warning, true);
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	public boolean verifyPostSurvey(){
		boolean answersFilledIn = true;
		
		// The checks stop at the first unanswered question: if question 3 reads 0, the result is
		// false and questions 4 to 6 are not read.
		if (ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question1) == 0)
			answersFilledIn = false;
		else if (ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question2) == 0)
			answersFilledIn = false;
		else if (ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question3) == 0)
			answersFilledIn = false;
		else if (ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question4) == 0)
			answersFilledIn = false;
		else if (ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question5) == 0)
			answersFilledIn = false;
		else if (ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question6) == 0)
			answersFilledIn = false;
		
		
		return answersFilledIn;
	}
	
	public void submitPostSurvey(){
		LoggingTask logTask = new LoggingTask();
		// This log call runs before the JSON is built, so it is sent even when building or
		// submitting the survey fails.
		logTask.execute("SubmitPostChatSurvey", "FirstChat", LoggingTask.LOGGING_URL);
		
		try{
			JSONObject survey = new JSONObject(endSurveyJSON);
			
			// Drop-downs 2 to 4 are stored under Question2a to Question2c, and drop-downs 5 and 6
			// under Question3 and Question4, so the keys do not follow the drop-down numbers.
			survey.put("Question1", ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question1));
			
			survey.put("Question2a", ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question2));
			survey.put("Question2b", ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question3));
			survey.put("Question2c", ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question4));
			
			survey.put("Question3", ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question5));
			survey.put("Question4", ScreenUtil.getDropDownValue(this, R.id.chat_survey_post_dd_question6));
			
			// This activity is passed as the delegate, so the task's result arrives in
			// taskComplete.
			PostSurveySubmitTask postSurveyTask = new PostSurveySubmitTask(this, this);
			postSurveyTask.execute(survey);
		}catch(Exception e){}
	}

	@Override
	public void heartBeatRun(HeartBeatResult hbData) {	}

	@Override
	public boolean isUserTyping() { return false; }

	@Override
	public boolean isAgentTyping() { return false; }

	@Override
	public void taskComplete(ResultData data) {
		// The result string is compared with ResultData.SUCCESSFUL ignoring case.
		if (data.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)){
			// The heartbeat is switched off only on success; after a failed submit it keeps
			// running and the user can retry.
			hb.setRunHeartBeat(false);
			Intent intent;
			intent = new Intent(PostSurveyActivity.this, MyEAPTestActivity.class);
			intent.putExtra("tab", 2);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MyEAPTestActivity is already in the task, the
			// activities above it, including this one, are finished. The "tab" extra asks it to
			// show tab 2.
			intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			ScreenUtil.displayAlert(this, getResources().getString(R.string.chat_survey_connecting_error));
		}
	}
}

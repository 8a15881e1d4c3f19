/*
 * Receives the result of an asynchronous fetch in taskComplete. When the result reports success,
 * it unpacks the chat data and the pre-chat survey from the returned table and forwards both to
 * the pre-survey screen, together with an offline flag read from the chat data. Any other result
 * shows a connection error alert. onCreate does nothing beyond the base class and sets no layout.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.PreSurveyTask;
import com.belnerix.morneau.util.ScreenUtil;

import java.util.Hashtable;

/**
 * Services Activity that opens the pre-chat survey once the survey data has
 * been fetched.
 * 
 */

public class ServicesActivity extends Activity implements
		GenericWithDataAsyncDelegate {

	private String selectedQueue = null;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see com.belnerix.morneau.GenericWithDataAsyncDelegate#taskComplete(com.belnerix.morneau.data.ResultData)
	 */
	public void taskComplete(ResultData data) {

		// if the call succeeded.
		if (data.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)) {
			
			Intent intent = new Intent(this, PreSurveyActivity.class);

			// the data returned by the task
			Hashtable returnedData = (Hashtable) data.getData();

			ChatData chatData = (ChatData) returnedData
					.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);

			PreChatSurveyData preSurvey = (PreChatSurveyData) returnedData
					.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);

			intent.putExtra("chatData", chatData);
			intent.putExtra("survey", preSurvey);
			
			// Copies chatData.isOffline() into a plain boolean for the offline extra: true when
			// the chat data reports offline, false otherwise.
			boolean offline=false;
			if (chatData.isOffline()){
				offline = true;
			}
			
			intent.putExtra("offline", offline);

			startActivity(intent);

		} else {
			
			ScreenUtil.displayAlert(this,getResources().getString(R.string.chat_survey_connecting_error));
		}
		

	}

}

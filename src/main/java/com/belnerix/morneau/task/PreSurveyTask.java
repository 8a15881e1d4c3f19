/*
 * Prepares a chat session with two dependent GET requests. The first, keyed by the lower-cased
 * language and the queue type, returns the site, account and queue ids, the heartbeat interval and
 * the queue type. The second uses those values to fetch the pre-chat survey. On success the
 * delegate gets a Hashtable holding the ChatData under RESULT_DATA_CHAT_DATA and a
 * PreChatSurveyData under RESULT_DATA_SURVEY_DATA. A LoggingTask for the event is started before
 * any request.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.Hashtable;

import org.json.JSONObject;

public class PreSurveyTask extends AsyncTask<Void, Void, ResultData> {

	ProgressDialog pd;
	GenericWithDataAsyncDelegate delegate;

	/**
	 * These are the keys of the Hashtable stored as result data; callers read the two objects back
	 * by these names.
	 */
	public static String RESULT_DATA_SURVEY_DATA = "surveyData";
	public static String RESULT_DATA_CHAT_DATA = "chatData";
	
	private String queueType;

	public PreSurveyTask(GenericWithDataAsyncDelegate delegate, Context context, String queueType) {
		this.delegate = delegate;

		pd = new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.chat_survey_connecting));
		
		this.queueType = queueType;
	}

	protected void onPreExecute() {
		pd.show();
	}

	@Override
	protected ResultData doInBackground(Void... params) {
		LoggingTask task = new LoggingTask();
		// The third argument is the type, and it is not "Activity", so LoggingTask keeps the text
		// after the last slash of "init". That string has no slash, so "init" is logged with
		// section "FirstChat".
		task.execute("init", "FirstChat", LoggingTask.LOGGING_URL);

		String currentLanguage = LanguageUtil.getLanguageENorFR().toLowerCase();

		ResultData result = new ResultData();

		String url = "https://mobilegateway.example/ChatService/GetInstanceData/"
				+ currentLanguage + "/" + queueType + "/bb";

		try {
			ResponseData responseData = HTTPServices.executeHttpGet(
					StandardHttpContext.getHttpContext(), url);
			String response = responseData.getData();

			// An empty reply from either request stops the chain with ERROR_PARSING_RESPONSE and
			// leaves no data.
			if (StringUtil.isNullorEmpty(response)) {
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
				return result;
			}

			JSONObject o = new JSONObject(response);
			ChatData chatData = new ChatData();
			chatData.setSiteId(o.getInt("SiteId"));
			chatData.setAccountId(o.getInt("AccountId"));
			chatData.setQueueId(o.getInt("QueueId"));
			chatData.setHeartBeatInterval(o.getInt("Interval"));
			chatData.setQueueType(o.getString("QueueType"));

			// This request depends on the first: it is built from the values just read, in the
			// order site id, queue id, account id, queue type.
			url = "https://mobilegateway.example/ChatService/GetSurvey/"
					+ chatData.getSiteId() + "/" + chatData.getQueueId() + "/"
					+ chatData.getAccountId() + "/" + chatData.getQueueType();

			responseData = HTTPServices.executeHttpGet(
					StandardHttpContext.getHttpContext(), url);
			response = responseData.getData();

			if (StringUtil.isNullorEmpty(response)) {
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
				return result;
			}

			PreChatSurveyData survey = new PreChatSurveyData();
			// The survey keeps the whole second reply as text; only its Offline flag is read here,
			// and it is copied onto chatData.
			survey.setPreSurveySource(new String(response));

			o = new JSONObject(response);
			chatData.setOffline(o.getBoolean("Offline"));

			result.setResult(ResultData.SUCCESSFUL);

			// The initial capacity of 2 matches the two entries stored.
			Hashtable tb = new Hashtable<String, Object>(2);
			tb.put(RESULT_DATA_CHAT_DATA, chatData);
			tb.put(RESULT_DATA_SURVEY_DATA, survey);
			result.setData(tb);

		} catch (Exception e) {
			// A missing key makes getInt, getString or getBoolean throw, so a malformed reply also
			// ends as ERROR_CONNECTING.
			result.setResult(ResultData.ERROR_CONNECTING);
			return result;
		}

		return result;

	}

	@Override
	protected void onPostExecute(ResultData result) {
		pd.dismiss();
		delegate.taskComplete(result);
	}

}

/*
 * Posts the pre-chat survey answers as JSON to the survey service and passes a ResultData to the
 * delegate. The reply must be JSON with a ResultCode of 1 to count as SUCCESSFUL. A different code
 * or an empty body is reported as ERROR_PARSING_RESPONSE, and any thrown error as
 * ERROR_CONNECTING. The dialog is prepared in the constructor and shown in onPreExecute.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONObject;

public class PreSurveySubmitTask extends
		AsyncTask<JSONObject, Void, ResultData> {

	private GenericWithDataAsyncDelegate delegate;
	private ProgressDialog dialog;

	public PreSurveySubmitTask(Context context,
			GenericWithDataAsyncDelegate delegate) {
		this.delegate = delegate;

		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.chat_survey_submitting_msg));
	}

	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected ResultData doInBackground(JSONObject... params) {
		ResultData result = new ResultData();

		// The first execute argument is the posted body; it is read before the try, so execute
		// must be given at least one.
		JSONObject o = params[0];
		String url = "https://mobilegateway.example/ChatService/SubmitSurvey";

		try {
			ResponseData responseData = HTTPServices.executeHttpPostJSON(
					StandardHttpContext.getHttpContext(), url, o);
			String response = responseData.getData();
			
			if (StringUtil.isNullorEmpty(response)) {
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
			} else {
				String responseStr = responseData.getData();
				
				Boolean submittingError = false;
				
				JSONObject jsonResponse = new JSONObject(responseStr);
				// A reply without a numeric ResultCode throws here and ends as ERROR_CONNECTING,
				// not as a parsing error.
				int resultCode = jsonResponse.getInt("ResultCode");
				if (resultCode != 1) {
					result.setResult(ResultData.ERROR_PARSING_RESPONSE);
				} else {
					// The delegate receives the Boolean false as data when the submission was
					// accepted.
					result.setData(submittingError);
					result.setResult(ResultData.SUCCESSFUL);
				}
			}
		} catch (Exception e) {
			result.setResult(ResultData.ERROR_CONNECTING);
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultData result) {
		dialog.dismiss();
		delegate.taskComplete(result);
	}
}

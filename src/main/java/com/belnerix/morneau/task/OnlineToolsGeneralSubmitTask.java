/*
 * Sends one request to a URL given by the caller and parses the reply as JSON for the delegate,
 * showing a non-cancelable progress dialog meanwhile. The request type is chosen in order:
 * emptyPost sends a JSON POST with no body, a JSONObject argument is posted as the body, and with
 * neither it falls back to a GET. responseIsArray picks JSONArray or JSONObject parsing. The raw
 * reply text is kept in the ResultData next to the parsed value.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineToolsGeneralSubmitTask extends
		AsyncTask<JSONObject, Void, ResultData> {

	private GenericWithDataAsyncDelegate delegate;
	private ProgressDialog dialog;
	/**
	 * Stays false with the first constructor, so that task posts the first execute argument or, if
	 * there is none, issues a GET.
	 */
	private boolean emptyPost = false;
	/**
	 * Left false by the two shorter constructors, so their replies are parsed as a JSON object.
	 */
	private boolean responseIsArray;
	private String url;
	private Context context;

	public OnlineToolsGeneralSubmitTask(Context context, GenericWithDataAsyncDelegate delegate, String url) {
		this.delegate = delegate;
    	this.context = context;
		this.url = url;

	}

	public OnlineToolsGeneralSubmitTask(Context context, GenericWithDataAsyncDelegate delegate,
			String url, boolean emptyPost) {
		this.delegate = delegate;
		this.url = url;
		this.emptyPost = emptyPost;
    	this.context = context;

	}
	
	public OnlineToolsGeneralSubmitTask(Context context, GenericWithDataAsyncDelegate delegate,
			String url, boolean emptyPost, boolean responseIsArray) {
		this.delegate = delegate;
		this.url = url;
		this.responseIsArray = responseIsArray;
    	this.context = context;
    	this.emptyPost = emptyPost;
	}

	protected void onPreExecute() {
    	// The dialog is created here rather than in a constructor; AsyncTask runs onPreExecute
    	// before onPostExecute, so it exists by the time it is dismissed.
    	dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.general_msg_connecting_to_server));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected ResultData doInBackground(JSONObject... params) {
		ResultData result = new ResultData();
		
		
		try {
			ResponseData responseData = null;
			
			if (emptyPost) {
				responseData = HTTPServices.executeHttpPostJSON(StandardHttpContext.getHttpContext(),
						url, null, "UTF-8");
			} else if (params != null && params.length > 0) {
				JSONObject o = params[0];
				responseData = HTTPServices.executeHttpPostJSON(StandardHttpContext.getHttpContext(),
						url, o, "UTF-8");
			} else {
				responseData = HTTPServices.executeHttpGet(StandardHttpContext
						.getHttpContext(), url, "UTF-8");
			}	
			
			String response = responseData.getData();
			// An empty body is reported as a parsing error. A body that is not valid JSON throws
			// instead and is reported as ERROR_CONNECTING by the catch below.
			if (StringUtil.isNullorEmpty(response)) {
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
			} else {
				String responseStr = responseData.getData();
				result.setRawResponse(responseStr);
				if (responseIsArray) {
					JSONArray a = new JSONArray(responseStr);
					result.setData(a);
				} else {
					JSONObject o = new JSONObject(responseStr);
					result.setData(o);
				}

				// Reached only after the JSON parse has succeeded and the data has been stored.
				result.setResult(ResultData.SUCCESSFUL);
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

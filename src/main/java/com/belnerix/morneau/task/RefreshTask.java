/*
 * Reloads the member page with a GET in the existing ECounsellingHttpContext session and turns the
 * reply into a ResultData for the same LoginAsyncDelegate callback that LoginTask uses. No
 * credentials are sent, so the outcome depends on where the request ends up. The login page means
 * the session is no longer valid, a page with the "new Array(\"" literal is parsed into a MailBox,
 * and anything else means registration is required. A progress dialog is shown for the duration.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.LoginAsyncDelegate;
import com.belnerix.morneau.MailBoxParser;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.ECounsellingHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.StringUtil;

public class RefreshTask extends AsyncTask<Void, Void, ResultData>{

	 public int USERNAME = 0;
	 public int PASSWORD = 1;
	 private final ProgressDialog dialog;
	 private Context context;
	 private LoginAsyncDelegate delegate;
	 
	public RefreshTask(Context context, LoginAsyncDelegate delegate){
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.delegate = delegate;
	}
	
    protected void onPreExecute() {   
    	dialog.setMessage(context.getResources().getString(R.string.general_msg_connecting_to_server));
        dialog.show();
    }
	
	@Override
	protected ResultData doInBackground(Void... vals) {
		ResultData resultData = new ResultData();
		String url = "https://www.ecounselling.example/ec/member.asp";
		
		try {
			ResponseData responseData = HTTPServices.executeHttpGet(ECounsellingHttpContext.getHttpContext(), url);
			// A missing body or a missing final URL is reported as a connection failure before any
			// page checks.
			if (StringUtil.isNullorEmpty(responseData.getData()) || StringUtil.isNullorEmpty(responseData.getUrl())) {
				resultData.setResult(ResultData.ERROR_CONNECTING);
				return resultData;
			}
			
			String responseStr = responseData.getData();
			// Being redirected to the login page means the session is no longer valid
			if (responseData.getUrl().equalsIgnoreCase("https://www.ecounselling.example/ec/index1.asp")) {
				int indexInvalid = responseStr.indexOf("ec__HOME");
				// On the login page, the "ec__HOME" marker gives USERNAME_OR_PASSWORD_WRONG; its
				// absence gives REGISTRATION_REQUIRED.
				if (indexInvalid != -1) {
					resultData.setResult(ResultData.USERNAME_OR_PASSWORD_WRONG);
				} else {
					resultData.setResult(ResultData.REGISTRATION_REQUIRED);
				}
			} else {
				int indexValidResponse = responseStr.indexOf("new Array(\"");
				
				if (indexValidResponse != -1) {
					MailBox mailBox = MailBoxParser.constructMailBox(responseStr);
					
					resultData.setData(mailBox);
					resultData.setResult(ResultData.SUCCESSFUL);
				} else {
					resultData.setResult(ResultData.REGISTRATION_REQUIRED);
				}
			}
			
		} catch (Exception e) {
			// Failures of the request and of MailBoxParser both end here as ERROR_CONNECTING.
			resultData.setResult(ResultData.ERROR_CONNECTING);
		}
		
		return resultData;
	}

	@Override
	protected void onPostExecute(ResultData result) {
		dialog.dismiss();
        delegate.LoginTaskComplete(result);
	}

}

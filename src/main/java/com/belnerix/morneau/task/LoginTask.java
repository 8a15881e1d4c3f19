/*
 * Logs a member in on a background thread by posting the username, password and current language
 * as a form to the counselling site, then turns the reply into a ResultData code. The shared
 * ECounsellingHttpContext is reset first, so the post starts a new session; RefreshTask and
 * LogoutTask also use this context. The final URL after the post decides the outcome: coming back
 * to the login page means failure, and otherwise a page containing a "new Array(\"" literal is
 * parsed into a MailBox. A progress dialog is shown in onPreExecute and dismissed in onPostExecute
 * before the delegate gets the result.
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
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.Hashtable;

public class LoginTask extends AsyncTask<String, Void, ResultData>{

	 /**
	  * These index the execute arguments: the caller passes the member id first and the password
	  * second.
	  */
	 public int USERNAME = 0;
	 public int PASSWORD = 1;
	 private final ProgressDialog dialog;
	 private Context context;
	 private LoginAsyncDelegate delegate;
	 
	public LoginTask(Context context, LoginAsyncDelegate delegate){
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.delegate = delegate;
	}
	
    protected void onPreExecute() {   
    	dialog.setMessage(context.getResources().getString(R.string.general_msg_connecting_to_server));
        dialog.show();
    }
	
	@Override
	protected ResultData doInBackground(String... vals) {
		ResultData resultData = new ResultData();
		String memberId = vals[USERNAME];
		String password = vals[PASSWORD];
		
		ECounsellingHttpContext.resetContext();
		
		Hashtable<String, String> postData = new Hashtable<String, String>();
		postData.put("action", "ec__LOGIN");
		postData.put("ec__username", memberId);
		postData.put("ec__password", password);
		String language = LanguageUtil.getLanguageENorFR();
		postData.put("EC_LANG", language);
		postData.put("Submit", "Login+in");
		postData.put("actionPREV", "");
		
		try {
			ResponseData responseData = HTTPServices.executeHttpPost(ECounsellingHttpContext.getHttpContext(), "https://www.ecounselling.example/ec/index1.asp", postData);
			// A missing body or a missing final URL is treated as a connection failure, the same
			// as an exception.
			if (StringUtil.isNullorEmpty(responseData.getData()) || StringUtil.isNullorEmpty(responseData.getUrl())) {
				resultData.setResult(ResultData.ERROR_CONNECTING);
				return resultData;
			}
			
			String responseStr = responseData.getData();
			// Landing back on the login page means the login did not go through
			if (responseData.getUrl().equalsIgnoreCase("https://www.ecounselling.example/ec/index1.asp")) {
				int indexInvalid = responseStr.indexOf("ec__HOME");
				int indexIDCheck = responseStr.indexOf("ec__HOME");
				// If the login page comes back and contains "ec__HOME", the credentials are
				// reported as wrong. Without that marker, the user is told registration is
				// required.
				if(indexIDCheck != -1)
				{
					resultData.setResult(ResultData.USERNAME_OR_PASSWORD_WRONG);
				}
				else
				{
					resultData.setResult(ResultData.REGISTRATION_REQUIRED);
				}
			} else {
				// Only a page with this array literal is handed to MailBoxParser; any other page
				// that is not the login page is reported as registration required.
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
			// Any exception from the request or from MailBoxParser ends here as ERROR_CONNECTING.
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

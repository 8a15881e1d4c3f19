/*
 * Logs out with a GET that carries the token in its path, then fetches the unauthenticated version
 * info for this device type and language and parses it into the shared SessionStore version data.
 * onPostExecute hands the result to the delegate on the UI thread.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.LogoutAsyncDelegate;
import com.belnerix.morneau.VersionParser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;

public class WHLLogoutTask extends AsyncTask<String, Void, ResultData> {

	private LogoutAsyncDelegate delegate;
	private Context context;

	public WHLLogoutTask(Context context, LogoutAsyncDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	@Override
	protected ResultData doInBackground(String... params) {
		// Callers must execute with the token first; it is appended unencoded to the URL path.
		String token = params[0];
		ResultData result = new ResultData();
		result.setResult(ResultData.SUCCESSFUL);
		String url = "https://onlineaccess.example/WebPortalService/Logout/"+ token;
		try {
			// The logout reply body is ignored; only an exception fails this step, and it then
			// skips the version refresh and yields ERROR_CONNECTING.
			HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url);
			VersionData versionData = SessionStore.getInstance().getVersionData();
			url = "https://onlineaccess.example/WebPortalService/GetVersionUnAuthenicated/"+ context.getResources().getString(R.string.deviceType)+"/"+LanguageUtil.getLanguage().toLowerCase();
			ResponseData responseData = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(),url,"UTF-8");
			// A parser return of 1 counts as success; anything else becomes
			// ERROR_PARSING_RESPONSE.
			if(VersionParser.parseJSON(versionData, responseData.getData())==1){
				result.setResult(ResultData.SUCCESSFUL);
			}else{
				result.setResult(ResultData.ERROR_PARSING_RESPONSE);
			}
			
			
		} catch (Exception e) {
			result.setResult(ResultData.ERROR_CONNECTING);
		}
		return result;
	}

	@Override
	protected void onPostExecute(final ResultData resultData) {
		delegate.LogoutTaskComplete(resultData);
	}

}

/*
 * Runs a login off the UI thread: doInBackground posts locale, username, password and platform as
 * JSON, reads the numeric LoginResult from the reply and, on success, parses the version info into
 * the shared SessionStore version data and stores the token through SessionStore. onPostExecute
 * then passes the ResultData to the delegate on the UI thread. Any exception in the request or
 * parsing, such as a reply that is not JSON or lacks LoginResult, gives ERROR_CONNECTING.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.LoginAsyncDelegate;
import com.belnerix.morneau.VersionParser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;

import org.json.JSONObject;

public class WHLLoginTask extends AsyncTask<String, Void, ResultData> {

	private LoginAsyncDelegate delegate;
	private Context context;

	public WHLLoginTask(Context context, LoginAsyncDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	@Override
	protected ResultData doInBackground(String... params) {
		// Callers must execute with username then password; these reads sit outside the try, so
		// fewer than two params throws instead of returning an error result.
		String username = params[0];
		String password = params[1];
		final ResultData result = new ResultData();
		try {
			JSONObject postData = new JSONObject();
			// The language code is sent lower-cased, so a French device sends "fr".
			postData.put("Locale", LanguageUtil.getLanguage().toLowerCase());
			postData.put("Username", username);
			postData.put("Password", password);
			postData.put("Platform", context.getResources().getString(R.string.deviceType));

			ResponseData respData = HTTPServices.executeHttpPostJSON(
					StandardHttpContext.getHttpContext(),
					"https://onlineaccess.example/WebPortalService/Login",
					postData);

			JSONObject obj = new JSONObject(respData.getData());
			ResultData.LoginResult loginResult = ResultData.LoginResult.valueOf(obj.getInt("LoginResult"));
			// The data carries the LoginResult even on failure, so the delegate can tell which
			// kind of refusal came back.
			result.setData(loginResult);
			// SUCCESSFUL is set first and either missing field, or version info the parser rejects,
			// downgrades it. Each field is still handled when the other is missing.
			if (loginResult == ResultData.LoginResult.SUCCESSFUL) {
				result.setResult(ResultData.SUCCESSFUL);
				if (obj.isNull("VersionInfo")) {
					result.setResult(ResultData.ERROR_PARSING_RESPONSE);
				}else{
					JSONObject versionInfoObj = obj.getJSONObject("VersionInfo");
					VersionData versionData = SessionStore.getInstance().getVersionData();
					// Any return other than 1 from the parser is treated as a failure.
					if (VersionParser.parseJSON(versionData, versionInfoObj.toString()) != 1) {
						result.setResult(ResultData.ERROR_PARSING_RESPONSE);
					}
				}
				if (obj.isNull("AuthenicationToken")) {
					result.setResult(ResultData.ERROR_PARSING_RESPONSE);
				}else{
					String token = obj.getString("AuthenicationToken");
					SessionStore.getInstance().setToken(token,context);
				}
			} else {
				// Every non-successful LoginResult maps to the same ERROR code; the specific
				// reason is only in the data.
				result.setResult(ResultData.ERROR);
			}
		} catch (Exception e) {
			result.setResult(ResultData.ERROR_CONNECTING);
		}
		return result;
	}


	@Override
	protected void onPostExecute(final ResultData resultData) {
		delegate.LoginTaskComplete(resultData);
	}

}

/*
 * Records a usage event on a background thread: from an activity name, a section and an entry type
 * it sends an analytics event and also a GET request to LOGGING_URL. The query string of that
 * request carries the device model, language, activity and section. doInBackground first calls
 * getDeviceInfo for the leading "?Device=..." part and then appends the encoded activity and
 * section. Any failure, including a wrong argument count, is swallowed and nothing is returned.
 */
package com.belnerix.morneau.task;

import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;
import com.belnerix.morneau.util.TrackerStore;

import java.net.URLEncoder;

public class LoggingTask extends AsyncTask<String, Void, Void> {

	public static String TYPE_ACTIVITY = "Activity";
	public static String TYPE_URL = "Url";

	public static String LOGGING_URL = "http://s3.amazonaws.com/example-bucket/logger.html";

	@Override
	protected Void doInBackground(String... params) {
		try {
			// Exactly three arguments are expected, in the order activity, section, type; any
			// other count logs nothing.
			if (params.length == 3) {
				String activity = params[0];
				String section = params[1];
				String type = params[2];

				if (!StringUtil.isNullorEmpty(type)) {
					// For non-activity entries only the last path segment is logged
					if (!type.equalsIgnoreCase(TYPE_ACTIVITY)) {
						// lastIndexOf returns -1 when there is no slash, so startIndex becomes 0
						// and the whole string is kept ("init" stays "init"). For "a/b/",
						// startIndex is 4, equal to the length, so the activity becomes empty.
						int startIndex = activity.lastIndexOf('/') + 1;
						if (startIndex == activity.length()) {
							activity = "";
						} else {
							activity = activity.substring(startIndex);
						}
					}

					String strDeviceInfo = getDeviceInfo();

					strDeviceInfo += "&activity=" + URLEncoder.encode(activity, "UTF-8")
							+ "&section=" + URLEncoder.encode(section, "UTF-8");

					TrackerStore.getInstance().getTracker()
							.send(new HitBuilders.EventBuilder()
									.setCategory(URLEncoder.encode(section, "UTF-8"))
									.setAction(URLEncoder.encode(activity, "UTF-8"))
									.build());

					String urlWithData = LOGGING_URL + strDeviceInfo;

					HTTPServices.executeHttpGet(urlWithData);
				}
			}
		} catch (Exception e) {

		}

		return null;
	}

	protected void onPostExecute(ResultData result) {

	}

	private String getDeviceInfo() {
		StringBuffer sbDeviceInfo = new StringBuffer();

		// The leading "?" makes this string the start of the query appended to LOGGING_URL, so it
		// must come before the activity and section parameters.
		sbDeviceInfo.append("?Device=Android");

		String model = Build.MODEL.toString();

		sbDeviceInfo.append("&DeviceName=");
		if (!StringUtil.isNullorEmpty(model)) {
			try {
				sbDeviceInfo.append(URLEncoder.encode(model, "UTF-8"));
			} catch (Exception e) {

			}
		}

		String currentLanguage = LanguageUtil.getLanguage();

		sbDeviceInfo.append("&Language=");
		if (!StringUtil.isNullorEmpty(currentLanguage)) {
			sbDeviceInfo.append(currentLanguage);
		}

		String strDeviceInfo = sbDeviceInfo.toString();

		return strDeviceInfo;
	}
}

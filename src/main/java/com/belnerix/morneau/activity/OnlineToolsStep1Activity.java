/*
 * First online access step. It prefills a location field from the cached user and, on submit,
 * posts that location for verification. taskComplete saves the location to the cache and moves on
 * only when the server returns Status 1; otherwise it shows an alert. startNextActivit goes to
 * step 3 in the EC flow and to the step 2 disclaimer otherwise.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONObject;

public class OnlineToolsStep1Activity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {
	public static String URL = "https://portal.counselling.example/OnlineService/VerifyCountry";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = this.getResources().getString(R.string.online_access);
		enableBackButton = true;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_online_tools_step1);
		attachDoneNextAction(R.id.online_tools_step1_country);
		connectNavigationButtons();
		
		UserCache uc = UserCache.getInstance(this);
		EditText et = (EditText) findViewById(R.id.online_tools_step1_country);
		et.setText(uc.getLocation());
		
		// This runs on every creation of this screen, before startNextActivit reads and writes
		// OnlineAccessUser.getInstance().
		OnlineAccessUser.getInstanceNew();
		
		LoggingTask lt = new LoggingTask();
		lt.execute(new String[] { "Home", "OnlineAccess",LoggingTask.LOGGING_URL });
	}
	
	@Override
	public boolean verifyFields() {
		return verifyField(R.id.online_tools_step1_country, R.string.online_access_PleaseEnterCity);
	}
	
	@Override
	public boolean submitForm() throws Exception {
		JSONObject data = new JSONObject();
		data.put("Location", getValue(R.id.online_tools_step1_country));
		
		OnlineToolsGeneralSubmitTask ptt = new OnlineToolsGeneralSubmitTask(this, this, URL);
		ptt.execute(data);
		// Returns false because the result only arrives later, in taskComplete, which is where the
		// screen moves on.
		return false;
	}
	
	@Override
	public void taskComplete(ResultData data) {
		if ((data.getResult() == null) || (data.getResult() != ResultData.SUCCESSFUL) || (data.getData() == null)) {
			displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
			return;
		}
		
		try {
			JSONObject jo = (JSONObject) data.getData();
			if (jo.getInt("Status") == 1) {
				UserCache uc = UserCache.getInstance(this);
				// The cached location is updated only after the server accepts it, and it is saved
				// so the field is prefilled on the next visit.
				uc.setLocation(((EditText)findViewById(R.id.online_tools_step1_country)).getText().toString());
				uc.save(this);
				startNextActivit();
			} else {
				// Any status other than 1 is shown with the NotInCanada message.
				displayAlert(this.getResString(R.string.online_access_NotInCanada));
			}
		} catch (Exception e) {
			displayAlert(this.getResString(R.string.general_msg_connecting_to_server_processing_error));
		}
	}
	
	@Override
	public void startNextActivit() {
		// The location is read from the field again here rather than passed along from
		// taskComplete.
		OnlineAccessUser.getInstance().setLocation(getValue(R.id.online_tools_step1_country));
		if (OnlineAccessUser.getInstance().isEcFlow()) {
			Intent intent = new Intent(this, OnlineToolsStep3Activity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, OnlineToolsStep2Activity.class);
			startActivity(intent);
		}
	}
	
	
}

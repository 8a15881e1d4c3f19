/*
 * Confirms a selected issue: the screen shows the shared user's selected issue and, when the next
 * button is pressed, sends a save request to URL_SAVE with no JSON argument. The reply comes back
 * through taskComplete, which opens OnlineToolsStep12EC only when the reply's Status is 1 and
 * otherwise shows the generic server error. The form hooks return false or do nothing because the
 * button drives the request directly.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONObject;

public class OnlineToolsStep11EC extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

	/**
	 * Same save endpoint that the telephone step requests after its form reply.
	 */
	String URL_SAVE = "https://portal.example/OnlineService/Save";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		title = getResources().getString(R.string.online_access);
		enableBackButton = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_online_tools_step11_ec);

		OnlineAccessUser user = OnlineAccessUser.getInstance();

		TextView tv = (TextView) findViewById(R.id.online_tools_confirm_you_selected);
		tv.setText(user.getSelectedIssue());

		Button btm = (Button) findViewById(R.id.online_tools_next_btm);
		btm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press starts a new save task; the activity passes itself both as context
				// and as the delegate whose taskComplete receives the reply.
				OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsStep11EC.this, OnlineToolsStep11EC.this, URL_SAVE, true);
				task.execute();
			}
		});

		LoggingTask logging = new LoggingTask();
        // Logs this screen as Confirmation under OAEcounsellingRegistration when it is created.
        logging.execute("Confirmation", "OAEcounsellingRegistration", LoggingTask.LOGGING_URL);
	}

	@Override
	public boolean verifyFields() {
		return false;
	}

	@Override
	public boolean submitForm() throws Exception {
		return false;
	}

	@Override
	public void startNextActivit() {
	}

	@Override
	public void taskComplete(ResultData data) {
		// A missing or unsuccessful result, no data, a Status other than 1, or a reply without
		// Status all end in the same generic error alert; only Status 1 moves on.
		if (data.getResult() == null || data.getResult() != ResultData.SUCCESSFUL || data.getData() == null) {
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
		} else {
			try {
				JSONObject p = (JSONObject) data.getData();
				int status = p.getInt("Status");
				if (status != 1) {
					displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
				} else {
					Intent intent = new Intent(this, OnlineToolsStep12EC.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
		}
	}
}

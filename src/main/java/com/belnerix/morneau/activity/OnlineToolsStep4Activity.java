/*
 * Lists the services handed over by step 3, and a tap requests that service's issues from URL plus
 * its key. taskComplete parses IssuesForDisplay into listIssue and starts an image download for
 * it. When the download reports back, step 5 opens with listIssue. A null reply, a connection
 * failure, a Status other than 1 or a parse failure shows an error; an empty issue list shows the
 * no-service message.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.activity.arrayadapter.OnlineToolsArrayAdapter;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.DownloadImageTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineToolsStep4Activity extends OnlineToolsBaseActivity
implements GenericWithDataAsyncDelegate {

	public static String URL = "https://onlineaccess.service.example/OnlineService/Issue/";

	/**
	 * list backs the visible rows; listIssue holds the parsed reply until the image download
	 * finishes.
	 */
	OnlineToolsListData[] list = null;
	OnlineToolsListData[] listIssue = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		title = getResources().getString(R.string.screen_name_service_selection);
		enableBackButton = true;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_online_tools_step4);

		// Requires the "data" extra; it is read back as Object[], so each element is cast into a
		// typed array for the adapter.
		Object[] a = (Object[]) getIntent().getSerializableExtra("data");
		list = new OnlineToolsListData[a.length];

		for (int i = 0 ; i < a.length ; i++) {
			list[i] = (OnlineToolsListData) a[i];
		}		

		OnlineToolsArrayAdapter af = new OnlineToolsArrayAdapter(this, list);

        ListView ls = (ListView) findViewById(R.id.online_access_step_4_list);
        ls.setAdapter(af);

        ls.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {		

				// position indexes list directly because the adapter was built from the same
				// array.
				OnlineToolsListData data = list[position];
				
				OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsStep4Activity.this, OnlineToolsStep4Activity.this, URL + data.getKey());
				task.execute(new JSONObject[]{});
				
				// move title over to second screen
				OnlineAccessUser user = OnlineAccessUser.getInstance();
				// Stores the tapped title on the shared user; step 5 reads it back as its screen
				// title.
				user.setSelectedSolution(data.getTitle());
			}        	
        });   

        LoggingTask logging = new LoggingTask();
		logging.execute(new String[]{"ServiceSelection", "OnlineAccess", LoggingTask.LOGGING_URL});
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
		
		// The download-finished result is checked before the JSON branch, because it signals that
		// listIssue is ready to pass on.
		if (data != null && DownloadImageTask.RESULT.equalsIgnoreCase(data.getResult())) {
			
			Intent intent = new Intent(this, OnlineToolsStep5Activity.class);
			intent.putExtra("data", listIssue);
			startActivity(intent);
							
		} else if (data != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(data.getResult())) {			
				
			try {
				JSONObject o = (JSONObject) data.getData();
				
				if (o.getInt("Status") != 1) {
					displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
				
				} else {
					
					JSONArray array = o.getJSONArray("IssuesForDisplay");
					
					if (array == null || array.length() == 0) {
						
						displayAlert(getResString(R.string.online_access_NoServiceAvailable));
						
					} else {
						
						listIssue = new OnlineToolsListData[array.length()];
						
						for (int i = 0 ; i < array.length() ; i++) {
							
							o = array.getJSONObject(i);
							
							OnlineToolsListData row = new OnlineToolsListData();
							row.setDescription(o.getString("Description"));
							row.setTitle(o.getString("Title"));
							row.setKey(o.getString("Key"));
							row.setImagePath(o.getString("ImagePath"));							
							// Unlike step 3's services, issues also carry FullDescription as their
							// learn-more text.
							row.setLearnMore(o.getString("FullDescription"));
							
							listIssue[i] = row;
						}
						
						DownloadImageTask task = new DownloadImageTask(this, this);
						task.execute(listIssue);
					}
				}
			} catch (Exception e) {
				displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
						
		} else {
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
		}		

	}

}
